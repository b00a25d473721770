/*
 * Binding class for the pb_dialog_common layout, exposing its progress bar and message text view
 * as final fields. The inflate and bind overloads that take no component fetch the default binding
 * component from DataBindingUtil. They then delegate to the deprecated overloads that do take one.
 * Those overloads hand the layout id to ViewDataBinding, which inflates or maps the views and
 * builds the concrete binding.
 */
package com.veltania.connect3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class PbDialogCommonBinding extends ViewDataBinding {
    @NonNull
    public final ProgressBar pb;
    @NonNull
    public final TextView pbMessage;

    /**
     * A subclass passes in the views it has already resolved from the inflated hierarchy, and both
     * fields are set only here. _localFieldCount is forwarded to ViewDataBinding unchanged.
     */
    protected PbDialogCommonBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar pb, TextView pbMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pb = pb;
        this.pbMessage = pbMessage;
    }

    @NonNull
    public static PbDialogCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PbDialogCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<PbDialogCommonBinding>inflateInternal(inflater, com.veltania.connect3.R.layout.pb_dialog_common, root, attachToRoot, component);
    }

    @NonNull
    public static PbDialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PbDialogCommonBinding inflate(@NonNull LayoutInflater inflater, Object component) {
        // With a null parent and attach set to false, the inflated root is returned detached, and
        // the caller must add it to a container.
        return ViewDataBinding.<PbDialogCommonBinding>inflateInternal(inflater, com.veltania.connect3.R.layout.pb_dialog_common, null, false, component);
    }

    public static PbDialogCommonBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PbDialogCommonBinding bind(@NonNull View view, Object component) {
        // The cast relies on the layout id resolving to this binding type, so the view must come
        // from pb_dialog_common.
        return (PbDialogCommonBinding)bind(component, view, com.veltania.connect3.R.layout.pb_dialog_common);
    }
}
