/*
 * Binds the fragment_vertical layout, holding typed references to 37 buttons, the bttns
 * LinearLayout, an EditText and a TextView under a ConstraintLayout root. inflate builds the view
 * tree from the layout resource and hands it to bind, and bind can also wrap a tree inflated
 * elsewhere. bind looks up each child by id in a fixed order and either returns a fully populated
 * instance or throws, so no child field of a returned binding is null. Instances keep no other
 * state, and every field is final.
 */
package com.lorrirex.vm.disp.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrirex.vm.disp.test.R;

public final class FragmentVerticalBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, cast to ConstraintLayout; getRoot hands it back.
   */
  private final ConstraintLayout rootView;

  /**
   * Each Button field below is set once from the lookup of the id of the same name in bind, and
   * bind checks them in the order the fields are declared.
   */
  public final Button btnA1;

  public final Button btnA2;

  public final Button btnA21;

  public final Button btnA22;

  public final Button btnA23;

  public final Button btnA24;

  public final Button btnA25;

  public final Button btnA3;

  public final Button btnA31;

  public final Button btnA32;

  public final Button btnA33;

  public final Button btnA34;

  public final Button btnA35;

  public final Button btnA36;

  public final Button btnA37;

  public final Button btnA38;

  public final Button btnA39;

  public final Button btnA4;

  public final Button btnA41;

  public final Button btnA42;

  public final Button btnA43;

  public final Button btnA44;

  public final Button btnA45;

  public final Button btnA46;

  public final Button btnA47;

  public final Button btnA48;

  public final Button btnA49;

  public final Button btnA5;

  public final Button btnA51;

  public final Button btnA52;

  public final Button btnA53;

  public final Button btnA54;

  public final Button btnA55;

  public final Button btnA56;

  public final Button btnA57;

  public final Button btnA58;

  public final Button btnA59;

  /**
   * bttns, etCommand and tvResponse are resolved after every button, so a missing button is
   * reported before any of them.
   */
  public final LinearLayout bttns;

  public final EditText etCommand;

  public final TextView tvResponse;

  /**
   * Private, so instances come only from bind. Its 41 parameters follow the same order as the
   * fields and the lookups in bind, and arguments of the same type are matched only by position.
   */
  private FragmentVerticalBinding(ConstraintLayout rootView, Button btnA1, Button btnA2,
      Button btnA21, Button btnA22, Button btnA23, Button btnA24, Button btnA25, Button btnA3,
      Button btnA31, Button btnA32, Button btnA33, Button btnA34, Button btnA35, Button btnA36,
      Button btnA37, Button btnA38, Button btnA39, Button btnA4, Button btnA41, Button btnA42,
      Button btnA43, Button btnA44, Button btnA45, Button btnA46, Button btnA47, Button btnA48,
      Button btnA49, Button btnA5, Button btnA51, Button btnA52, Button btnA53, Button btnA54,
      Button btnA55, Button btnA56, Button btnA57, Button btnA58, Button btnA59, LinearLayout bttns,
      EditText etCommand, TextView tvResponse) {
    // Stores references only; no listener or state is set up on the views here.
    this.rootView = rootView;
    this.btnA1 = btnA1;
    this.btnA2 = btnA2;
    this.btnA21 = btnA21;
    this.btnA22 = btnA22;
    this.btnA23 = btnA23;
    this.btnA24 = btnA24;
    this.btnA25 = btnA25;
    this.btnA3 = btnA3;
    this.btnA31 = btnA31;
    this.btnA32 = btnA32;
    this.btnA33 = btnA33;
    this.btnA34 = btnA34;
    this.btnA35 = btnA35;
    this.btnA36 = btnA36;
    this.btnA37 = btnA37;
    this.btnA38 = btnA38;
    this.btnA39 = btnA39;
    this.btnA4 = btnA4;
    this.btnA41 = btnA41;
    this.btnA42 = btnA42;
    this.btnA43 = btnA43;
    this.btnA44 = btnA44;
    this.btnA45 = btnA45;
    this.btnA46 = btnA46;
    this.btnA47 = btnA47;
    this.btnA48 = btnA48;
    this.btnA49 = btnA49;
    this.btnA5 = btnA5;
    this.btnA51 = btnA51;
    this.btnA52 = btnA52;
    this.btnA53 = btnA53;
    this.btnA54 = btnA54;
    this.btnA55 = btnA55;
    this.btnA56 = btnA56;
    this.btnA57 = btnA57;
    this.btnA58 = btnA58;
    this.btnA59 = btnA59;
    this.bttns = bttns;
    this.etCommand = etCommand;
    this.tvResponse = tvResponse;
  }

  /**
   * The return type narrows ViewBinding's View to ConstraintLayout, so callers get the concrete
   * root without a cast.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Standalone inflation: with no parent, the root gets no layout params from a container and is
   * not attached anywhere.
   */
  public static FragmentVerticalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentVerticalBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false here so inflate returns the layout's own root rather than parent.
    // Attaching, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_vertical, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown with root
    // already added to parent.
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id. Throws ClassCastException if rootView
   * is not a ConstraintLayout, though only after all 40 lookups succeed.
   */
  public static FragmentVerticalBinding bind(View rootView) {
    // Holds the id of the first missing view. It is written only right before a break, which is
    // what lets Java accept its read after the block.
    int id;
    // Labeled block: the normal exit is the return at its end, and break jumps straight to the
    // error path that follows it.
    missingId: {
      // findChildViewById searches under rootView for the id and returns null when none matches.
      // Its return type is generic, so the result is assigned to Button with no written cast.
      Button btnA1 = ViewBindings.findChildViewById(rootView, R.id.btnA1);
      if (btnA1 == null) {
        id = R.id.btnA1;
        break missingId;
      }
      Button btnA2 = ViewBindings.findChildViewById(rootView, R.id.btnA2);
      if (btnA2 == null) {
        id = R.id.btnA2;
        break missingId;
      }
      // Checked after btnA2 and before btnA3, so if btnA25 and btnA3 were both missing, the error
      // would name btnA25.
      Button btnA21 = ViewBindings.findChildViewById(rootView, R.id.btnA21);
      if (btnA21 == null) {
        id = R.id.btnA21;
        break missingId;
      }
      Button btnA22 = ViewBindings.findChildViewById(rootView, R.id.btnA22);
      if (btnA22 == null) {
        id = R.id.btnA22;
        break missingId;
      }
      Button btnA23 = ViewBindings.findChildViewById(rootView, R.id.btnA23);
      if (btnA23 == null) {
        id = R.id.btnA23;
        break missingId;
      }
      Button btnA24 = ViewBindings.findChildViewById(rootView, R.id.btnA24);
      if (btnA24 == null) {
        id = R.id.btnA24;
        break missingId;
      }
      Button btnA25 = ViewBindings.findChildViewById(rootView, R.id.btnA25);
      if (btnA25 == null) {
        id = R.id.btnA25;
        break missingId;
      }
      // Each group repeats the same pattern: one check per id, and the first null ends the block
      // and leaves the remaining ids unchecked.
      Button btnA3 = ViewBindings.findChildViewById(rootView, R.id.btnA3);
      if (btnA3 == null) {
        id = R.id.btnA3;
        break missingId;
      }
      Button btnA31 = ViewBindings.findChildViewById(rootView, R.id.btnA31);
      if (btnA31 == null) {
        id = R.id.btnA31;
        break missingId;
      }
      Button btnA32 = ViewBindings.findChildViewById(rootView, R.id.btnA32);
      if (btnA32 == null) {
        id = R.id.btnA32;
        break missingId;
      }
      Button btnA33 = ViewBindings.findChildViewById(rootView, R.id.btnA33);
      if (btnA33 == null) {
        id = R.id.btnA33;
        break missingId;
      }
      Button btnA34 = ViewBindings.findChildViewById(rootView, R.id.btnA34);
      if (btnA34 == null) {
        id = R.id.btnA34;
        break missingId;
      }
      Button btnA35 = ViewBindings.findChildViewById(rootView, R.id.btnA35);
      if (btnA35 == null) {
        id = R.id.btnA35;
        break missingId;
      }
      Button btnA36 = ViewBindings.findChildViewById(rootView, R.id.btnA36);
      if (btnA36 == null) {
        id = R.id.btnA36;
        break missingId;
      }
      Button btnA37 = ViewBindings.findChildViewById(rootView, R.id.btnA37);
      if (btnA37 == null) {
        id = R.id.btnA37;
        break missingId;
      }
      Button btnA38 = ViewBindings.findChildViewById(rootView, R.id.btnA38);
      if (btnA38 == null) {
        id = R.id.btnA38;
        break missingId;
      }
      Button btnA39 = ViewBindings.findChildViewById(rootView, R.id.btnA39);
      if (btnA39 == null) {
        id = R.id.btnA39;
        break missingId;
      }
      // From here through btnA59 only the id differs. Adding a button to the layout means adding a
      // field, a constructor parameter and a check here, each in matching position.
      Button btnA4 = ViewBindings.findChildViewById(rootView, R.id.btnA4);
      if (btnA4 == null) {
        id = R.id.btnA4;
        break missingId;
      }
      Button btnA41 = ViewBindings.findChildViewById(rootView, R.id.btnA41);
      if (btnA41 == null) {
        id = R.id.btnA41;
        break missingId;
      }
      Button btnA42 = ViewBindings.findChildViewById(rootView, R.id.btnA42);
      if (btnA42 == null) {
        id = R.id.btnA42;
        break missingId;
      }
      Button btnA43 = ViewBindings.findChildViewById(rootView, R.id.btnA43);
      if (btnA43 == null) {
        id = R.id.btnA43;
        break missingId;
      }
      Button btnA44 = ViewBindings.findChildViewById(rootView, R.id.btnA44);
      if (btnA44 == null) {
        id = R.id.btnA44;
        break missingId;
      }
      Button btnA45 = ViewBindings.findChildViewById(rootView, R.id.btnA45);
      if (btnA45 == null) {
        id = R.id.btnA45;
        break missingId;
      }
      Button btnA46 = ViewBindings.findChildViewById(rootView, R.id.btnA46);
      if (btnA46 == null) {
        id = R.id.btnA46;
        break missingId;
      }
      Button btnA47 = ViewBindings.findChildViewById(rootView, R.id.btnA47);
      if (btnA47 == null) {
        id = R.id.btnA47;
        break missingId;
      }
      Button btnA48 = ViewBindings.findChildViewById(rootView, R.id.btnA48);
      if (btnA48 == null) {
        id = R.id.btnA48;
        break missingId;
      }
      Button btnA49 = ViewBindings.findChildViewById(rootView, R.id.btnA49);
      if (btnA49 == null) {
        id = R.id.btnA49;
        break missingId;
      }
      Button btnA5 = ViewBindings.findChildViewById(rootView, R.id.btnA5);
      if (btnA5 == null) {
        id = R.id.btnA5;
        break missingId;
      }
      Button btnA51 = ViewBindings.findChildViewById(rootView, R.id.btnA51);
      if (btnA51 == null) {
        id = R.id.btnA51;
        break missingId;
      }
      Button btnA52 = ViewBindings.findChildViewById(rootView, R.id.btnA52);
      if (btnA52 == null) {
        id = R.id.btnA52;
        break missingId;
      }
      Button btnA53 = ViewBindings.findChildViewById(rootView, R.id.btnA53);
      if (btnA53 == null) {
        id = R.id.btnA53;
        break missingId;
      }
      Button btnA54 = ViewBindings.findChildViewById(rootView, R.id.btnA54);
      if (btnA54 == null) {
        id = R.id.btnA54;
        break missingId;
      }
      Button btnA55 = ViewBindings.findChildViewById(rootView, R.id.btnA55);
      if (btnA55 == null) {
        id = R.id.btnA55;
        break missingId;
      }
      Button btnA56 = ViewBindings.findChildViewById(rootView, R.id.btnA56);
      if (btnA56 == null) {
        id = R.id.btnA56;
        break missingId;
      }
      Button btnA57 = ViewBindings.findChildViewById(rootView, R.id.btnA57);
      if (btnA57 == null) {
        id = R.id.btnA57;
        break missingId;
      }
      Button btnA58 = ViewBindings.findChildViewById(rootView, R.id.btnA58);
      if (btnA58 == null) {
        id = R.id.btnA58;
        break missingId;
      }
      Button btnA59 = ViewBindings.findChildViewById(rootView, R.id.btnA59);
      if (btnA59 == null) {
        id = R.id.btnA59;
        break missingId;
      }
      // bttns is typed LinearLayout. If the view with that id is another type, the implicit cast
      // in the generic call throws ClassCastException at this assignment.
      LinearLayout bttns = ViewBindings.findChildViewById(rootView, R.id.bttns);
      if (bttns == null) {
        id = R.id.bttns;
        break missingId;
      }
      EditText etCommand = ViewBindings.findChildViewById(rootView, R.id.etCommand);
      if (etCommand == null) {
        id = R.id.etCommand;
        break missingId;
      }
      // tvResponse is the last check; reaching the return below means all 40 children were found.
      TextView tvResponse = ViewBindings.findChildViewById(rootView, R.id.tvResponse);
      if (tvResponse == null) {
        id = R.id.tvResponse;
        break missingId;
      }
      // Reached only when every lookup succeeded; the cast of rootView is the last thing in bind
      // that can fail.
      return new FragmentVerticalBinding((ConstraintLayout) rootView, btnA1, btnA2, btnA21, btnA22,
          btnA23, btnA24, btnA25, btnA3, btnA31, btnA32, btnA33, btnA34, btnA35, btnA36, btnA37,
          btnA38, btnA39, btnA4, btnA41, btnA42, btnA43, btnA44, btnA45, btnA46, btnA47, btnA48,
          btnA49, btnA5, btnA51, btnA52, btnA53, btnA54, btnA55, btnA56, btnA57, btnA58, btnA59,
          bttns, etCommand, tvResponse);
    }
    // getResourceName turns the numeric id into package:type/entry form. For example, the
    // tvResponse id yields a name ending in :id/tvResponse, so the message names the view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind has no partial result, so callers either get every view or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
