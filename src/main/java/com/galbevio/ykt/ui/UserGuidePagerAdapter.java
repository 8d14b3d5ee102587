/*
 * Supplies one guide-page fragment per image resource id for the splash screen's user guide pager.
 * The ids are copied at construction, so the page count is set by the list given then.
 */
package com.galbevio.ykt.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserGuidePagerAdapter extends FragmentStatePagerAdapter {

  private final List<Integer> imageResourceIds = new ArrayList<>();

  public UserGuidePagerAdapter(final FragmentManager fm, final List<Integer> imageResourceIds) {
    super(fm);
    this.imageResourceIds.clear();
    this.imageResourceIds.addAll(imageResourceIds);
  }

  @Override
  public Fragment getItem(final int position) {
    // For 4 ids, position 3 gets IS_FINAL_TAG true and positions 0 to 2 get false. A position
    // outside the list makes get throw.
    final boolean isFinal = position == getCount() - 1;
    Bundle args = new Bundle();
    args.putInt("IMAGE_RESOURCE_TAG", imageResourceIds.get(position));
    args.putBoolean("IS_FINAL_TAG", isFinal);
    UserGuidePageFragment fragment = new UserGuidePageFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getCount() {
    return imageResourceIds.size();
  }
}
