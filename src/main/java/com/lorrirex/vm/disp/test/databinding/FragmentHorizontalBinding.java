/*
 * Binds the fragment_horizontal layout, exposing its ConstraintLayout root, one Button and one
 * TextView. Callers use inflate to build the view tree or bind to wrap one that already exists.
 * Either way the result holds references to views found once by id, so later access needs no
 * lookup.
 */
package com.lorrirex.vm.disp.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrirex.vm.disp.test.R;

public final class FragmentHorizontalBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Button buttonSecond;

  public final TextView textviewSecond;

  private FragmentHorizontalBinding(ConstraintLayout rootView, Button buttonSecond,
      TextView textviewSecond) {
    this.rootView = rootView;
    this.buttonSecond = buttonSecond;
    this.textviewSecond = textviewSecond;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentHorizontalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentHorizontalBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Parent may be null here. It must be non-null only when attachToParent is true, since addView
    // is then called on it.
    View root = inflater.inflate(R.layout.fragment_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks views in field order and stops at the first one missing. If both button_second and
   * textview_second were absent, the message would name only button_second.
   */
  public static FragmentHorizontalBinding bind(View rootView) {
    int id;
    missingId: {
      Button buttonSecond = ViewBindings.findChildViewById(rootView, R.id.button_second);
      if (buttonSecond == null) {
        id = R.id.button_second;
        break missingId;
      }
      TextView textviewSecond = ViewBindings.findChildViewById(rootView, R.id.textview_second);
      if (textviewSecond == null) {
        id = R.id.textview_second;
        break missingId;
      }
      return new FragmentHorizontalBinding((ConstraintLayout) rootView, buttonSecond,
          textviewSecond);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
