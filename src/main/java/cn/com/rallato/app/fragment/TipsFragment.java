/*
 * A single tip page: an ImageView that shows a drawable resource id, where -1 means no image.
 */
package cn.com.rallato.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class TipsFragment extends Fragment {
    private int resId = -1;

    /**
     * The id is kept in a field, not in arguments, so it survives recreation only through
     * onSaveInstanceState below.
     */
    public static TipsFragment newInstance(int resId) {
        TipsFragment fragment = new TipsFragment();
        fragment.resId = resId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system makes again gets its image back from the state saved below.
        if (savedInstanceState != null) {
            resId = savedInstanceState.getInt("resId", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());

        // With -1, e.g. when restored state lacked the key, the page is an empty ImageView.
        if (resId != -1) {
            imageView.setImageResource(resId);
        }
        return imageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resId", resId);
    }

}
