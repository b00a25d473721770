/*
 * Gives typed access to every view of the activity_command_test layout: the fields for command, IP
 * and port, four buttons, the text views for titles and responses, and four guidelines. Unlike the
 * data bindings, it has no rebind cycle; it is a plain ViewBinding whose fields are set once. Both
 * inflate overloads create the view and then call bind. bind looks up each view in a fixed order
 * and throws on the first one it cannot find, so a built instance always holds every view.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltania.connect3.R;

public final class ActivityCommandTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnFireCommand;

  @NonNull
  public final Button btnFireCommandTwoTime;

  @NonNull
  public final Button btnFireCommandWaitFor2ndResponse;

  @NonNull
  public final Button btnParseCommand;

  @NonNull
  public final EditText etCommand;

  @NonNull
  public final EditText etIP;

  @NonNull
  public final EditText etPort;

  /**
   * Guidelines are ConstraintLayout anchor views; bind requires them like any other view.
   */
  @NonNull
  public final Guideline guidelineHEnd;

  @NonNull
  public final Guideline guidelineHStart;

  @NonNull
  public final Guideline guidelineVEnd;

  @NonNull
  public final Guideline guidelineVStart;

  @NonNull
  public final TextView tvCommandByteResponse;

  @NonNull
  public final TextView tvCommandByteResponseTitle;

  @NonNull
  public final TextView tvCommandResponse;

  @NonNull
  public final TextView tvCommandResponseTitle;

  @NonNull
  public final TextView tvCommandTime;

  @NonNull
  public final TextView tvFireCommandTitle;

  @NonNull
  public final TextView tvIp;

  @NonNull
  public final TextView tvParseResponse;

  @NonNull
  public final TextView tvParseTitle;

  @NonNull
  public final TextView tvPort;

  /**
   * Private, so bind is the only way to create an instance, after every view has been found.
   */
  private ActivityCommandTestBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnFireCommand,
      @NonNull Button btnFireCommandTwoTime, @NonNull Button btnFireCommandWaitFor2ndResponse,
      @NonNull Button btnParseCommand, @NonNull EditText etCommand, @NonNull EditText etIP,
      @NonNull EditText etPort, @NonNull Guideline guidelineHEnd,
      @NonNull Guideline guidelineHStart, @NonNull Guideline guidelineVEnd,
      @NonNull Guideline guidelineVStart, @NonNull TextView tvCommandByteResponse,
      @NonNull TextView tvCommandByteResponseTitle, @NonNull TextView tvCommandResponse,
      @NonNull TextView tvCommandResponseTitle, @NonNull TextView tvCommandTime,
      @NonNull TextView tvFireCommandTitle, @NonNull TextView tvIp, @NonNull TextView tvParseResponse,
      @NonNull TextView tvParseTitle, @NonNull TextView tvPort) {
    this.rootView = rootView;
    this.btnFireCommand = btnFireCommand;
    this.btnFireCommandTwoTime = btnFireCommandTwoTime;
    this.btnFireCommandWaitFor2ndResponse = btnFireCommandWaitFor2ndResponse;
    this.btnParseCommand = btnParseCommand;
    this.etCommand = etCommand;
    this.etIP = etIP;
    this.etPort = etPort;
    this.guidelineHEnd = guidelineHEnd;
    this.guidelineHStart = guidelineHStart;
    this.guidelineVEnd = guidelineVEnd;
    this.guidelineVStart = guidelineVStart;
    this.tvCommandByteResponse = tvCommandByteResponse;
    this.tvCommandByteResponseTitle = tvCommandByteResponseTitle;
    this.tvCommandResponse = tvCommandResponse;
    this.tvCommandResponseTitle = tvCommandResponseTitle;
    this.tvCommandTime = tvCommandTime;
    this.tvFireCommandTitle = tvFireCommandTitle;
    this.tvIp = tvIp;
    this.tvParseResponse = tvParseResponse;
    this.tvParseTitle = tvParseTitle;
    this.tvPort = tvPort;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCommandTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout with no parent and leaves it unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommandTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent,
    // which is the view bind must receive.
    View root = inflater.inflate(R.layout.activity_command_test, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommandTestBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnFireCommand;
      // Searches beneath rootView for the id and returns null when nothing matches.
      Button btnFireCommand = ViewBindings.findChildViewById(rootView, id);
      if (btnFireCommand == null) {
        // Leaving the block skips the constructor and goes straight to the exception, with id
        // still holding the id that failed.
        break missingId;
      }

      id = R.id.btnFireCommandTwoTime;
      Button btnFireCommandTwoTime = ViewBindings.findChildViewById(rootView, id);
      if (btnFireCommandTwoTime == null) {
        break missingId;
      }

      id = R.id.btnFireCommandWaitFor2ndResponse;
      Button btnFireCommandWaitFor2ndResponse = ViewBindings.findChildViewById(rootView, id);
      if (btnFireCommandWaitFor2ndResponse == null) {
        break missingId;
      }

      id = R.id.btnParseCommand;
      Button btnParseCommand = ViewBindings.findChildViewById(rootView, id);
      if (btnParseCommand == null) {
        break missingId;
      }

      id = R.id.etCommand;
      EditText etCommand = ViewBindings.findChildViewById(rootView, id);
      if (etCommand == null) {
        break missingId;
      }

      id = R.id.etIP;
      EditText etIP = ViewBindings.findChildViewById(rootView, id);
      if (etIP == null) {
        break missingId;
      }

      id = R.id.etPort;
      EditText etPort = ViewBindings.findChildViewById(rootView, id);
      if (etPort == null) {
        break missingId;
      }

      id = R.id.guidelineHEnd;
      Guideline guidelineHEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHEnd == null) {
        break missingId;
      }

      id = R.id.guidelineHStart;
      Guideline guidelineHStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHStart == null) {
        break missingId;
      }

      id = R.id.guidelineVEnd;
      Guideline guidelineVEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVEnd == null) {
        break missingId;
      }

      id = R.id.guidelineVStart;
      Guideline guidelineVStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVStart == null) {
        break missingId;
      }

      id = R.id.tvCommandByteResponse;
      TextView tvCommandByteResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvCommandByteResponse == null) {
        break missingId;
      }

      id = R.id.tvCommandByteResponseTitle;
      TextView tvCommandByteResponseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCommandByteResponseTitle == null) {
        break missingId;
      }

      id = R.id.tvCommandResponse;
      TextView tvCommandResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvCommandResponse == null) {
        break missingId;
      }

      id = R.id.tvCommandResponseTitle;
      TextView tvCommandResponseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCommandResponseTitle == null) {
        break missingId;
      }

      id = R.id.tvCommandTime;
      TextView tvCommandTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCommandTime == null) {
        break missingId;
      }

      id = R.id.tvFireCommandTitle;
      TextView tvFireCommandTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFireCommandTitle == null) {
        break missingId;
      }

      id = R.id.tvIp;
      TextView tvIp = ViewBindings.findChildViewById(rootView, id);
      if (tvIp == null) {
        break missingId;
      }

      id = R.id.tvParseResponse;
      TextView tvParseResponse = ViewBindings.findChildViewById(rootView, id);
      if (tvParseResponse == null) {
        break missingId;
      }

      id = R.id.tvParseTitle;
      TextView tvParseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvParseTitle == null) {
        break missingId;
      }

      id = R.id.tvPort;
      TextView tvPort = ViewBindings.findChildViewById(rootView, id);
      if (tvPort == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind only accepts a root of that type.
      return new ActivityCommandTestBinding((ConstraintLayout) rootView, btnFireCommand,
          btnFireCommandTwoTime, btnFireCommandWaitFor2ndResponse, btnParseCommand, etCommand,
          etIP, etPort, guidelineHEnd, guidelineHStart, guidelineVEnd, guidelineVStart,
          tvCommandByteResponse, tvCommandByteResponseTitle, tvCommandResponse,
          tvCommandResponseTitle, tvCommandTime, tvFireCommandTitle, tvIp, tvParseResponse,
          tvParseTitle, tvPort);
    }
    // Only the first failure is reported: if etIP and tvPort are both absent, the search stops at
    // etIP, so the message names etIP.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into a readable resource name for the exception text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
