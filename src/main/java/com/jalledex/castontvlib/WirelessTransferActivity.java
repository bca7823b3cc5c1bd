/*
 * Main screen: an action bar with two tabs (Photo, Video) kept in step with a ViewPager whose
 * pages come from AppSectionsPagerAdapter. onCreate initialises the media library on the shared
 * TransferProject and checks Google Play services. It also registers an observer on external image
 * storage and creates the cast object, which it publishes as TransferProject.chromecastObject for
 * WTApplication's send methods. Tab changes record the page in TransferProject.currentTabPage,
 * send message 2 to the photo handler if one is set, and ask the cast client to reconnect. The
 * options menu connects the media route button to the cast object's route selector and offers an
 * upgrade prompt and an About dialog.
 */
package com.jalledex.castontvlib;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.UnsupportedEncodingException;

public class WirelessTransferActivity extends WTActivity implements ActionBar.TabListener, HttpServerConstTable {


    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;

    TextView addressView;

    public MyChromeCastObject myCastObject;

    private static final String TAG = "WirelessTransferApp Android";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast_on_tv);

        Log.d("main", "onCreate");

        final TransferProject prj = TransferProject.MainProject();

        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Swiping updates the selected tab and records the position; the other direction, from tab
        // to page, is handled in onTabSelected.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);

                final TransferProject mainPrj = TransferProject.MainProject();
                mainPrj.currentTabPage = position;
            }
        });


        // Adds one tab per adapter page in page order, so tab position i matches page i.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mAppSectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }

        prj.initMediaLib(this);

        int retCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // For any code but SUCCESS the platform supplies a dialog that lets the user fix it.
        if( retCode != ConnectionResult.SUCCESS ) {
            Dialog dlg = GooglePlayServicesUtil.getErrorDialog(retCode, this, 0);
            dlg.show();
        }

        bMediaLibChanged = false;

        // The observer is bound to the handler field, so onChange is delivered on the thread that
        // handler belongs to.
        myObserver = new MyContentObserver(handler);

        Log.i("Wireless Main Activity", "registerContentObserver");

        // Only changes to the external images URI itself are reported; onDestroy unregisters the
        // observer.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, //no notifications for descendant URIs
                myObserver);

        //for chromecast

        myCastObject = new MyChromeCastObject(this);

        prj.chromecastObject = myCastObject;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Supplies the two pages: position 0 gets CastPhotoFragment and every other position gets
     * CastVideoFragment; the titles follow the same split.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;

            switch (i) {
                case 0:
                    fragment = new CastPhotoFragment();
                    break;

                default:
                    fragment = new CastVideoFragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle, which only single out position 0; onCreate
            // also adds one tab per page counted here.
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Photo";
            }
            return "Video";
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus need an item_chromecast entry backed by a MediaRouteActionProvider, because
        // the lines below look it up and cast it directly.
        if( WTApplication.isFreeVersion )
        {
            getMenuInflater().inflate(R.menu.wireless_transfer_free, menu);
        }
        else
        {
            getMenuInflater().inflate(R.menu.wireless_transfer, menu);
        }

        MenuItem mediaRouteMenuItem = menu.findItem(R.id.item_chromecast);
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);

        // The media route button offers only routes that match the cast object's selector.
        mediaRouteActionProvider.setRouteSelector(myCastObject.mMediaRouteSelector);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Items other than upgrade and about go to the base class, and its result is returned.
        boolean bRet = true;

        int itemId = item.getItemId();
        if (itemId == R.id.upgrade_full)
        {
            OpenFullVersionInGooglePlay();
        }
        else if (itemId == R.id.item_about)
        {
            showAboutDlg();
        }
        else
        {
            bRet = super.onOptionsItemSelected(item);
        }

        return bRet;
    }

    public void OpenFullVersionInGooglePlay()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Full version");
        builder.setMessage("Full version will remove the watermark on TV screen.\nContinue to order?");
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("YES", new
                                         DialogInterface.OnClickListener() {
                                             public void onClick(DialogInterface dialog, int which) {

                                                 dialog.dismiss();
                                                 // Tries the store app's market URI first; if no
                                                 // activity handles it, the same app page opens as a
                                                 // web URL.
                                                 try {
                                                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalledex.castontv")));
                                                 } catch(ActivityNotFoundException anfe) {
                                                     Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalledex.castontv"));
                                                     startActivity(browserIntent);
                                                 }

                                             }
                                         });
        builder.setNegativeButton("NO", new
                                            DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                }
                                            });
        AlertDialog alert = builder.create();
        alert.show();
    }

    void showAboutDlg()
    {
        // Both stay null if the package lookup fails, and the message then reads Version: null.
        Drawable icon = null;
        String versionName = null;
        try {

            // The name comes from the application context, so it is the running package, whether
            // free or full.
            String strPackageName = WTApplication.getContext().getPackageName();
            icon = this.getPackageManager().getApplicationIcon(strPackageName);

            PackageInfo pi = getPackageManager().getPackageInfo(strPackageName, PackageManager.GET_META_DATA);
            versionName = pi.versionName;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        new AlertDialog.Builder(WirelessTransferActivity.this)
                .setTitle(getResources().getString(R.string.about_title))
                .setMessage(
                        "Version: "+ versionName + getResources().getString(R.string.about_message) )
                .setPositiveButton(getResources().getString(R.string.ok), null)
                .setIcon(icon)
                .show();
    }

    void showSettingDialog()
    {
        // This and showHelpDlg use implicit intents by action string; startActivity throws
        // ActivityNotFoundException unless some activity declares that action.
        Intent settingsIntent = new Intent("com.socusoft.wirelesstransferapp.MySettingsActivity");
        startActivity(settingsIntent);
    }

    void showHelpDlg()
    {
        Intent helpIntent = new Intent("com.socusoft.wirelesstransferapp.WebhelpActivity");
        startActivity(helpIntent);
    }


    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        // Selecting a tab moves the pager to the same position.
        mViewPager.setCurrentItem(tab.getPosition());

        Log.d( "onTabSelected", "onTabSelected");

        final TransferProject prj = TransferProject.MainProject();

        // The handler on TransferProject may be unset; what code 2 means is decided by whoever
        // receives it.
        if( prj.castPhotoHandler != null )
        {
            Message message = new Message();
            message.what = 2;

            prj.castPhotoHandler.sendMessage(message);
        }


        // Asks the cast API client to reconnect on every tab selection, if a client exists.
        if( prj.chromecastObject != null && prj.chromecastObject.mApiClient != null)
        {
            Log.d("chromecastObject", "reconnect");

            //reconnect
            prj.chromecastObject.mApiClient.reconnect();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    public void OnReceiveButtonClicked(View view)
    {
    }



    public void OnSendButtonClicked( View view )
    {
    }



    @Override
    protected void onPause() {
        super.onPause();

        Log.d("main", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("main", "onResume");
    }

    /**
     * Created with the activity and passed to the content observer in onCreate.
     */
    Handler handler = new Handler();

    /**
     * MyContentObserver.onChange sets this to true when the image store changes, and onCreate
     * resets it to false.
     */
    boolean bMediaLibChanged;

    private class MyContentObserver extends ContentObserver {

        public MyContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Returning false declines notifications for changes this observer itself caused.
         */
        @Override
        public boolean deliverSelfNotifications(){
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            bMediaLibChanged = true;

            Log.i("Media Lib","Notification on Media Lib observer");
        }
    }

    BroadcastReceiver mBonjourDeviceBR = null;

    private Handler uiHandler = new Handler();

    /**
     * Shows the scan-complete toast once backgroundScanProcessing posts it to uiHandler.
     */
    private Runnable doUpdateGUI = new Runnable() {
        public void run() {
            // update GUI stuff

            updateGUI();
        }
    };

    /**
     * Scans TransferProject's media library on whatever thread runs it, then posts doUpdateGUI to
     * uiHandler so the toast is shown on that handler's thread. An UnsupportedEncodingException
     * ends the run with no toast.
     */
    private Runnable backgroundScanProcessing = new Runnable() {
        public void run() {

            try {

                final TransferProject prj = TransferProject.MainProject();
                prj.myMediaLib.scanLibrary();
                Log.d("Scan lib","Done!");
                uiHandler.post(doUpdateGUI); // update the UI from the main (UI) thread
            } catch (UnsupportedEncodingException e) {
            }
        }
    };

    private void updateGUI(){
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.scanlibdone), Toast.LENGTH_SHORT).show();
    }


    protected void updateHttpAddressUI()
    {
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate, stopping further onChange calls before the
        // activity is destroyed.
        getContentResolver().unregisterContentObserver(myObserver);

        super.onDestroy();
    }

    private static int RESULT_LOAD_IMAGE = 1;

    private static final int READ_REQUEST_CODE = 42;

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    MyContentObserver myObserver;
}
