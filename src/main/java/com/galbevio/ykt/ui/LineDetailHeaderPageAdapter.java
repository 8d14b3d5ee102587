/*
 * Supplies one header fragment per connecting line to a fragment pager. getItem puts the line into
 * a new LineInfoFragment as a serializable argument. The fragment reads it back in onCreateView
 * and shows the line's name and terminal on a light header background. getItemId is the line's
 * direction, and getItemPosition returns POSITION_NONE. After a list change, the pager therefore
 * drops its pages and looks the fragments up again by direction.
 */
package com.galbevio.ykt.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.ConnectingLine;

import java.util.List;

import timber.log.Timber;

public class LineDetailHeaderPageAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list itself, not a copy, so changes to it take effect once the pager is
     * notified.
     */
    List<ConnectingLine> mLines;

    public LineDetailHeaderPageAdapter(FragmentManager fm, List<ConnectingLine> lines) {
        super(fm);
        mLines = lines;
    }

    @Override
    public Fragment getItem(int position) {

        // The line travels as a Bundle argument, which stays with the fragment when the system
        // recreates it.
        ConnectingLine line = mLines.get(position);
        LineInfoFragment fragment = new LineInfoFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable(LineInfoFragment.LINE_TAG, line);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mLines.size();
    }

    @Override
    public long getItemId(int position) {
        // A fragment is kept per item id: a line from search (direction -1) gets new pages once its directions are known.
        return mLines.get(position).getDirection();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Each page is removed and requested again. It gets the fragment already kept under its
        // item id, or a new one from getItem.
        return POSITION_NONE;
    }

    /**
     * The type Line info fragment.
     */
    @SuppressLint("ValidFragment")
    public static class LineInfoFragment extends Fragment {

        public static final String LINE_TAG = "LineInfoFragment.LINE_TAG";
        ConnectingLine line;

        View hostView;
        TextView terminalText;
        TextView busNameText;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // getItem sets this argument on every fragment it creates.
            line = (ConnectingLine) getArguments().getSerializable(LINE_TAG);
            hostView = inflater.inflate(R.layout.line_detail_header_info, container, false);
            busNameText = (TextView) hostView.findViewById(R.id.bus_name_text);
            terminalText = (TextView) hostView.findViewById(R.id.terminal_text);
            // bindValue writes to hostView and both text views, so it must run after they are
            // found.
            bindValue(line);
            return hostView;
        }

        /**
         * Bind value.
         *
         * @param line the line
         */
        public void bindValue(ConnectingLine line) {
            GalbevioSettings.getLineThemeColor(line);

            FragmentActivity activity = getActivity();
            Timber.e(String.valueOf(activity));

            // Without an attached activity no resources can be read, so nothing is bound and the
            // views keep their layout defaults.
            if (activity != null) {

                int color = activity.getResources().getColor(R.color.galbevio_light_header_background);

                hostView.setBackgroundColor(color);
                busNameText.setText(line.getName());
                Timber.e("bindValue：" + line.getId() + "@" + line.getTerminal() + "@" + line.getDirection()+"@" + line.hashCode());


                terminalText.setText(line.getTerminal());
            }
        }
    }

}
