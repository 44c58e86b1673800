/*
 * Opens the share screen the way the editor does, by passing a ShareImgFragment and a bundle
 * holding the image path to BaseFragmentActivity. It then follows one session through that screen:
 * the picture loads, Share builds a chooser, the up button goes home, and Delete confirms before
 * removing the file and closing the screen. The steps run in order on the same activity.
 */
package com.talvabex.cpphotoeditorsuite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talvabex.cpphotoeditorsuite.ui.activity.BaseFragmentActivity;
import com.talvabex.cpphotoeditorsuite.ui.activity.ChangerMainActivity;
import com.talvabex.cpphotoeditorsuite.ui.fragment.ShareImgFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen, opened the way the editor's Done opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ShareImgFragmentTest {

    /** Job: shows the saved picture; Share offers it, up goes home, Delete asks and removes it. */
    @Test
    public void showsSharesGoesHomeAndDeletes() throws Exception {
        // A real 300x200 PNG is written so that the decoded size can be compared with the source.
        File saved = TestSupport.twoColourPng(new File(Environment.getExternalStorageDirectory(),
                "PhotoEditorSuite/PhotoEditorSuite_01012024_120000.png"), 300, 200, Color.RED, Color.BLUE);
        Bundle bundle = new Bundle();
        bundle.putString("img_file_path", saved.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new ShareImgFragment());
        intent.putExtra("bundle", bundle);
        final BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();

        final SubsamplingScaleImageView finalImg = activity.findViewById(R.id.finalImg);
        // The image view decodes off the main thread, so the test waits for hasImage before it
        // reads the source size.
        TestSupport.waitFor(() -> finalImg.hasImage(), 10000);
        assertEquals(300, finalImg.getSWidth());
        assertEquals(200, finalImg.getSHeight());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        activity.findViewById(R.id.btnShare).performClick();
        // getNextStartedActivity consumes the intent, so the later call returns the home intent
        // and not this chooser again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file://" + saved.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangerMainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent must carry showDialog set to 1; the 0 default means a missing extra
        // fails the check.
        assertEquals(1, home.getIntExtra("showDialog", 0));

        activity.findViewById(R.id.btnDel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(saved.exists());
        // Only the positive button deletes; idling then runs the posted work, after which the file
        // is gone and the activity is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertTrue(activity.isFinishing());
    }
}
