package com.talvabex.cpphotoeditorsuite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.ui.fragment.ShareImgFragment;
import com.talvabex.cpphotoeditorsuite.ui.helper.TransitionHelper;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.HostInterface;

/**
 * Shows under a toolbar the fragment passed as the Serializable extra "EXTRA_FRAGMENT_SIGNUP",
 * with the Bundle extra "bundle" as its arguments.
 */
public class BaseFragmentActivity extends AppCompatActivity implements HostInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a restart the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = (Fragment) getIntent().getSerializableExtra("EXTRA_FRAGMENT_SIGNUP");
            if (fragment != null) {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up from the share screen goes to the home screen; elsewhere it closes this screen.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof ShareImgFragment) {
                ((ShareImgFragment) fragment).jumpToHome();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the activity with a scene transition that includes the system bars.
     */
    public void transitionTo(Intent intent) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                TransitionHelper.createSafeTransitionParticipants(this, true));
        startActivity(intent, options.toBundle());
    }

    @Override
    public void changeCurrentFragmentTo(int currentFragmentId, Bundle bundle) {
    }

    @Override
    public void changeDrawerItem(int drawerItemPosition) {
    }

    @Override
    public void setToolbarTitle(String title) {
        // Through the action bar, so the activity's label does not replace it later.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void setToolbarTitle(int resourceId) {
        setToolbarTitle(getString(resourceId));
    }
}
