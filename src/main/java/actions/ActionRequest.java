package actions;

import android.os.Bundle;

import app.inputform.forms.FormAction;

/**
 * The user data of a password prompt that guards a form action: the action (by ordinal) and the
 * list position it applies to (-1: none).
 */
public final class ActionRequest {

    private ActionRequest() {
    }

    public static Bundle create(FormAction action, int position) {
        final Bundle bundle = new Bundle();
        bundle.putInt("action", action.ordinal());
        bundle.putInt("position", position);
        return bundle;
    }
}
