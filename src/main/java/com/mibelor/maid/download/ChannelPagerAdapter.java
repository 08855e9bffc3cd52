package com.mibelor.maid.download;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galtenor.kxqp.stream.bean.StreamChannelBean;

import java.util.List;

/**
 * One ChannelFragment page per channel bean. The list may be refilled with new fragments; ids
 * follow the fragment so notifyDataSetChanged puts the new ones in.
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {
    private final List<StreamChannelBean> channels;

    public ChannelPagerAdapter(FragmentManager fm, List<StreamChannelBean> channels) {
        super(fm);
        this.channels = channels;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return channels.get(position).getJrttChannelFragment();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
