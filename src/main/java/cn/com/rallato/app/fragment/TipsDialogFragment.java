/*
 * Shows a frameless dialog with a swipeable pager of tip pages, a circle page indicator and a
 * close button that dismisses it.
 */
package cn.com.rallato.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.adapter.TipsFragmentAdapter;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class TipsDialogFragment extends DialogFragment implements View.OnClickListener {
    TipsFragmentAdapter adapter;
    ViewPager viewPager;
    PageIndicator indicator;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with theme 0 removes the dialog frame; the style has to be set here in
        // onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tips_dialog, container);
        // The child fragment manager keeps the page fragments owned by this dialog.
        adapter = new TipsFragmentAdapter(getChildFragmentManager());

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        // setViewPager needs a pager that already has its adapter, so this has to come after
        // setAdapter above.
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        view.findViewById(R.id.btnClose).setOnClickListener(this);

        return view;
    }

}
