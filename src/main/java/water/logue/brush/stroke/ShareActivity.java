/*
 * Result screen that shows the image named by the FILE_NAME extra and shares it. The photo is
 * placed by ShareLayoutListener once the layout pass finishes. Each service button shares to a
 * fixed app package when that app is installed and otherwise opens its store page; the More button
 * uses the system chooser. A banner loads unless premium is activated, and an interstitial is
 * created only when Mark_Save is not "0" and premium is off, then shown by InterstitialAdListener
 * as soon as it loads.
 */
package water.logue.brush.stroke;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareActivity extends Activity implements View.OnClickListener
{
	RelativeLayout rootLayout;
	RelativeLayout headerLayout;
	LinearLayout footerLayout;
	
	int headerWidth, headerHeight;
	int footerWidth, footerHeight;
	
	/**
	 * Null unless created in onCreate; showInterstitialAd is reached only through the listener
	 * attached to this ad.
	 */
	private InterstitialAd interstitialAd;
	
    private LinearLayout backLayout, homeLayout, facebookLayout, twitterLayout, instagramLayout, moreLayout;
    ImageView photoView;
    private String filePath;

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        
        initViews();

        // The interstitial requires both a Mark_Save value other than "0" and no premium
        // activation.
        if (!getIntent().getStringExtra("Mark_Save").equals("0")) {
			if (!ActivationManager.getInstance(this).isActivated()) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(""); //Ad unit ID  
				interstitialAd.setAdListener(new InterstitialAdListener(this));
		        loadInterstitialAd();
			}			
		}
        
        filePath = getIntent().getStringExtra("FILE_NAME");
        
         // The photo is shown only when the path is set, the file exists and it decodes; otherwise
         // the image view keeps its layout default.
         if (filePath != null)
         {
			 Log.i("URI", filePath);
             
             File file = new File(filePath);
             
             if (file.exists())
             {
                 Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                 
                 if (bitmap != null)
                	 showPhotoOnLayout(bitmap);
             }
         }
         
     	// Same banner rule as MainActivity.setupAds: hidden for activated users, otherwise loaded.
     	final AdView adView = findViewById(R.id.adsView);
     	final ActivationManager premium = ActivationManager.getInstance(this);
     	if (premium.isActivated()) {
         	adView.setVisibility(View.GONE);
         } else {
             adView.loadAd(new AdRequest.Builder().build());
         }
    }
    
	private void loadInterstitialAd() {
	    interstitialAd.loadAd(new AdRequest.Builder().build());
	}

    
    private void showPhotoOnLayout(Bitmap bitmap)
    {
    	// Display waits for a global-layout callback, which runs after the views have been
    	// measured, so their sizes are known.
    	rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ShareLayoutListener(this, bitmap));
    }
    
    /**
     * Treats an app as installed when the package manager gives it a launch intent. The image is
     * inserted into MediaStore and its returned URI is sent, so each share adds a copy to the
     * device's images; if the file is not found, it logs and shares nothing.
     */
    private void shareToPackage(String packageName, String filePath)
    {
        boolean isAppInstalled = getPackageManager().getLaunchIntentForPackage(packageName) != null;
        
        if (isAppInstalled)
        {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(packageName);
            
	         try
	         {
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), filePath, "Posted by InstaDownload", "Share happy !")));    	 
	         }
	     	 
	         catch (FileNotFoundException e)
	         {
	     		e.printStackTrace();
	      		Log.d("NOTICE", "CAN'T SEND");
	      		return;
	         }
	         
            // The type is set after the extra; only the final value is sent.
            share.setType("image/jpg");			
            startActivity(share);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK opens the store page as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        }
    }
    
    /**
     * Called from the ad listener's onAdLoaded, so the ad appears immediately after loading; the
     * isLoaded check guards against showing before then.
     */
    final void showInterstitialAd() {
		if (interstitialAd.isLoaded())
			interstitialAd.show();
	}
    
    /**
     * Applies the custom font to every label and registers this activity as the click handler for
     * all six action layouts.
     */
    private void initViews()
    {
        Typeface myFont = Typeface.createFromAsset(getAssets(), "AN-UltLt.otf");
        
        ((TextView) findViewById(R.id.tv_Title)).setTypeface(myFont);
        ((TextView) findViewById(R.id.tv_Return_Home)).setTypeface(myFont);
        ((TextView) findViewById(R.id.tv_Share)).setTypeface(myFont);
        ((TextView) findViewById(R.id.tv_Facebook)).setTypeface(myFont);
        ((TextView) findViewById(R.id.tv_Twitter)).setTypeface(myFont);
        ((TextView) findViewById(R.id.tv_Instagram)).setTypeface(myFont);
        ((TextView) findViewById(R.id.tv_More)).setTypeface(myFont);
        
        rootLayout = findViewById(R.id.rellRoot);
        headerLayout = findViewById(R.id.rellHeader);
        footerLayout = findViewById(R.id.linlFooter);
        backLayout = findViewById(R.id.linlBack);
        homeLayout = findViewById(R.id.linlHome);
        facebookLayout = findViewById(R.id.linlFacebook);
        instagramLayout = findViewById(R.id.linlInstagram);
        twitterLayout = findViewById(R.id.linlTwitter);
        moreLayout = findViewById(R.id.linlMore);
        
        backLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        
        photoView = findViewById(R.id.imgvPhoto);
    }
    
    private void goBack() {
    	finish();
    }
    
    /**
     * Deletes tmp.png from the share directory and starts MainActivity without finishing this
     * activity, so it stays on the back stack.
     */
    private void goHome() {
    	new File(getShareDir(), "tmp.png").delete();
    	Intent intent = new Intent (ShareActivity.this, MainActivity.class);
		startActivity(intent);
    }
    
    /**
     * Each of these three wrappers passes one fixed package name, with the current file, to
     * shareToPackage.
     */
    private void shareToFacebook() {
    	shareToPackage("com.facebook.katana", filePath);
    }
    
    private void shareToInstagram() {
    	shareToPackage("com.instagram.android", filePath);
    }
    
    private void shareToTwitter() {
    	shareToPackage("com.twitter.android", filePath);
    }
    
    /**
     * Inserts the image into MediaStore like shareToPackage, but lets the user choose the target
     * app.
     */
    private void shareViaChooser() {
    	Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/plain");
        
        try
        {
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), filePath, "Posted by InstaDownload", "Share happy !")));
        }
    	 
        catch (FileNotFoundException e)
        {
    		e.printStackTrace();
     		Log.d("NOTICE", "CAN'T SEND");
     		return;
        }
        
        // Overrides the earlier image/plain type, so the chooser lists apps that accept JPEG
        // images.
        share.setType("image/jpg");
        startActivity(Intent.createChooser(share, "Share via"));
    }
    
	/**
	 * Uses a TinyPlanet folder on external storage when it is mounted, otherwise the cache
	 * directory, creating it if needed; it differs from MainActivity's BrushStroke folder.
	 */
	private File getShareDir()
    {
	File shareDir;

	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		shareDir = new File(Environment.getExternalStorageDirectory(), "TinyPlanet");
	
	else
		shareDir = getCacheDir();
	
	if (!shareDir.exists())
		shareDir.mkdirs();
	
	return shareDir;
    }
    
    @Override
    public void onClick(View view)
    {
    	// Clicks from views other than the six registered layouts fall through without action.
    	switch (view.getId())
    	{
	    	case R.id.linlBack:
	    		goBack();
	    		break;
	    		
	    	case R.id.linlHome:
	    		goHome();
	    		break;
	    		
	    	case R.id.linlFacebook:
	    		shareToFacebook();
	    		break;
	    		
	    	case R.id.linlInstagram:
	    		shareToInstagram();
	    		break;
	    		
	    	case R.id.linlTwitter:
	    		shareToTwitter();
	    		break;
	    		
	    	case R.id.linlMore:
	    		shareViaChooser();
	    		break;
    	}
    }
}
