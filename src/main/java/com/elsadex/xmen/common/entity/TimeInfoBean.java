/*
 * Pairs the two TextView widgets that show a start time and an end time, so both can be passed
 * around together. It holds the references only and formats nothing.
 */
package com.elsadex.xmen.common.entity;

import android.widget.TextView;

import java.io.Serializable;

public class TimeInfoBean implements Serializable
{
  private static final long serialVersionUID = 1L;
  private TextView textStartTime;
  private TextView textEndTime;

  public TextView getTextStartTime()
  {
    return textStartTime;
  }
  public void setTextStartTime(TextView textStartTime)
  {
    this.textStartTime = textStartTime;
  }
  public TextView getTextEndTime()
  {
    return textEndTime;
  }
  public void setTextEndTime(TextView textEndTime)
  {
    this.textEndTime = textEndTime;
  }
  
}
