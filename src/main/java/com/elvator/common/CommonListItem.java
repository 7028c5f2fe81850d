/*
 * Maps each getCommon* accessor of the base view item onto a protected hook that subclasses
 * override, such as getItem for the title or getDescription for the first description line.
 * Without an override, every hook returns null, except getIconResourceId, which returns the
 * inherited ICON_ID_DEFAULT. @JSONField(serialize = false) keeps fastjson from writing these
 * getter results when the item is serialized, so only other properties reach the JSON output.
 */
package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import com.alibaba.fastjson.annotation.JSONField;

public class CommonListItem extends com.elvator.common.view.CommonListItem
    implements Comparable {

  protected boolean actionDirectly = false;
  public boolean isDummy=false;

  /**
   * Every pair compares as equal, so sorting by natural order leaves items in place under a stable
   * sort such as Collections.sort.
   */
  @Override
  public int compareTo(Object other) {
    return 0;
  }

  @Override
  @JSONField(serialize = false)
  public Object getCommonDescription() {
    return this.getDescription();
  }

  @JSONField(serialize = false)
  protected String getDescription() {
    return null;
  }

  @Override
  @JSONField(serialize = false)
  public Object getCommonDescription2() {
    return this.getDescription2();
  }
  
  @JSONField(serialize = false)
  protected String getDescription2() {
    return null;
  }
  
  @Override
  @JSONField(serialize = false)
  public Drawable getCommonIcon(Context context) {
    return this.getIcon();
  }

  @Override
  @JSONField(serialize = false)
  public int getCommonIconId() {
    return this.getIconResourceId();
  }

  @Override
  @JSONField(serialize = false)
  public Object getCommonTitle() {
    return getItem();
  }

  @Override
  @JSONField(serialize = false)
  public String getDfCommonSpeakString(Context context) {
    return getSpeakString();
  }

  @JSONField(serialize = false)
  public String getDetailedIntro() {
    return null;
  }

  @JSONField(serialize = false)
  protected Drawable getIcon() {
    return null;
  }

  @JSONField(serialize = false)
  protected int getIconResourceId() {
    return ICON_ID_DEFAULT;
  }

  @JSONField(serialize = false)
  protected String getItem() {
    return null;
  }

  @JSONField(serialize = false)
  protected String getSpeakString() {
    return null;
  }
}
