package com.talvabex.cpphotoeditorsuite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.core.fcm.OptimumPush;
import com.talvabex.cpphotoeditorsuite.session.SessionManager;
import com.talvabex.cpphotoeditorsuite.ui.fragment.HomeFragment;
import com.talvabex.cpphotoeditorsuite.ui.fragment.MarketingDialogFragment;
import com.talvabex.cpphotoeditorsuite.ui.fragment.PurchaseAppFragment;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.HostInterface;

/**
 * Main screen: a toolbar and a navigation drawer whose positions are 0 = home (HomeFragment) and
 * 1 = premium (PurchaseAppFragment).
 */
public class ChangerMainActivity extends AppCompatActivity implements HostInterface {

    private static final String TAG = "ChangerMainActivity";
    private DrawerLayout drawerLayout;
    private NavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changer_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navView = findViewById(R.id.navView);
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                changeDrawerItem(item.getItemId() == R.id.nav_premium ? 1 : 0);
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // After a recreation the fragment manager restores the shown fragment and the dialog.
        if (savedInstanceState == null) {
            changeDrawerItem(0);
            // ShareImgFragment.jumpToHome asks for the marketing dialog.
            if (getIntent().getIntExtra("showDialog", 0) == 1) {
                MarketingDialogFragment.newInstance(getString(R.string.app_name))
                        .show(getSupportFragmentManager(), MarketingDialogFragment.TAG);
            }
        }
        sendPushToken();
    }

    /**
     * Sends the push token to the server once: only when there is one and it differs from the one
     * already sent.
     */
    private void sendPushToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.equals(SessionManager.getInstance().getToken())) {
            OptimumPush.getInstance().sendRegistrationToServer(this, token);
            SessionManager.getInstance().setToken(token);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uCrop, the image picker (3111, 4222) and the purchase flow (10001) are started on the
        // activity, so their codes carry no fragment index in the upper 16 bits and the fragment
        // manager does not route them: the shown fragment gets them here.
        if ((requestCode & 0xffff0000) == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void changeCurrentFragmentTo(int currentFragmentId, Bundle bundle) {
        Fragment fragment = currentFragmentId == 1 ? new PurchaseAppFragment() : new HomeFragment();
        fragment.setArguments(bundle);
        // Tagged with the class name, so the shown fragment can be found by it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
        navView.getMenu().getItem(currentFragmentId == 1 ? 1 : 0).setChecked(true);
    }

    @Override
    public void changeDrawerItem(int drawerItemPosition) {
        changeCurrentFragmentTo(drawerItemPosition, null);
    }

    /**
     * Through the activity title, which the toolbar action bar shows; this also works for a
     * restored fragment that asks before the toolbar is set up.
     */
    @Override
    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public void setToolbarTitle(int resourceId) {
        setTitle(resourceId);
    }
}
