/*
 * Holds the bytes that PbClient.execute posts as the request body; data is null until setData
 * runs.
 */
package cn.com.rallato.ii.net;

/**
 * Body of a protobuf request: the serialized message.
 */
public class PbRequestBody {

    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
