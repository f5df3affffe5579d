package com.alveza.morning.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.alveza.morning.R;
import com.alveza.morning.controller.bean.Profile;
import com.alveza.morning.ServerTestBase;
import com.alveza.morning.view.activity.LoginActivity;
import com.alveza.morning.view.activity.MainActivity;
import com.alveza.morning.view.activity.SubActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Users logged in through the app's login screen, and the screens and lists they open. */
public abstract class SocialTestBase extends ServerTestBase {
    /** Logs the user in through the splash and the login screen; the MainActivity the app opens. */
    public static ActivityController<MainActivity> login(Profile user) {
        // The splash screen needs two seconds on the main looper before the login form can be
        // used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) login.findViewById(R.id.et_mobile_num_login)).setText(user.getAccount());
        ((EditText) login.findViewById(R.id.et_psw_login)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only once the login has succeeded.
        waitFor(() -> login.isFinishing());
        Intent main = shadowOf(login).getNextStartedActivity();
        // Cleared so that a later next(login) does not pick up this intent again.
        shadowOf(login).clearNextStartedActivities();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** The screen ActivityUtils.startFragment opened from that activity, shown in a SubActivity; its intent parcelled as Android does. */
    public static SubActivity next(Activity from) {
        // A parcel round trip makes the args bundle unparcel as on a device, not be passed as the
        // same object.
        Parcel parcel = Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Without the test's class loader, classes in the extras could not be found when
        // unparcelled.
        intent.setExtrasClassLoader(SubActivity.class.getClassLoader());
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    /** A fragment shown in a SubActivity, as ActivityUtils.startFragment opens it. */
    public static SubActivity screen(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("clazz", fragment.getName()).putExtra("args", args);
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    /** The shown child of a list (ListView, RecyclerView) that has a TextView with that text. */
    public static View row(View list, String text) {
        // Only children laid out at present are searched; rows scrolled out of view are not found.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (has(group.getChildAt(i), text)) return group.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    private static boolean has(View v, String text) {
        // contentEquals also matches styled text, not just plain strings.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Picks an item of the latest list dialog. */
    public static void pick(int item) {
        // item is the index in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Confirms the latest dialog. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
