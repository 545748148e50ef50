/*
 * Start screen of the app: it sets a randomly chosen, scaled background that all instances share,
 * shows a circular thumbnail of a random sample asset, and sends each button to a photo source.
 * Camera shots (request 2) and gallery picks (request 1) are copied into tempPhotoFile and passed
 * to CropActivity (request 3), and its result opens EditActivity on that same file; tapping the
 * thumbnail skips cropping. Picking from the album needs premium activation, otherwise the button
 * starts the in-app purchase flow. onCreate sets premium and the static instance before building
 * the views and the billing helper, whose listeners later update premium and call setupAds.
 */
package water.logue.brush.stroke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import water.logue.brush.stroke.util.AppUtils;
import water.logue.brush.stroke.view.TintOnTouchImageView;
import water.logue.brush.stroke.widget.FitBitmapDrawable;

public class MainActivity extends Activity implements View.OnClickListener
{

    /**
     * Holds the most recently created activity; it is set in onCreate, and onResume and the
     * thumbnail click pass it to loadAssetBitmap, so it must be assigned before either runs.
     */
    private static MainActivity instance;
    /**
     * One drawable shared by every instance for the life of the process; its bitmap is loaded once
     * by getBackgroundDrawable and swapped only through setBackgroundBitmap.
     */
    private static final FitBitmapDrawable background = new FitBitmapDrawable();
    private ImageView freshImage;
    /**
     * Asset name chosen in onResume and reused by the thumbnail click, so the image that gets
     * edited matches the thumbnail on screen.
     */
    private String sampleImageName;
    private View freshGroup;        
    private TintOnTouchImageView cameraButton, albumButton,galleryButton, helpButton;
    /**
     * Working copy in the app's private files directory; the gallery, camera and sample paths all
     * write into it before crop or edit.
     */
    public File tempPhotoFile;
    
    /**
     * Assigned in onCreate before initViews, which reads it to pick the album button image.
     */
    ActivationManager premium;
    /**
     * Checked against null by the billing listeners and by onActivityResult before they do
     * anything.
     */
    com.google.android.a.d billingHelper;
    /**
     * Set by the first back press and by finish; a back press while it is true exits.
     */
    boolean exitPending = false;
    
    static
    {
    	// Runs once when the class is initialized; the native methods declared below resolve
    	// against this library.
    	System.loadLibrary("openGL");
    }
    
    //rand int
    public static int randomInt(int min, int max){
        // Both bounds are inclusive: randomInt(0, 10) calls nextInt(11) and yields 0 through 10.
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
        } 

    /**
     * Draws a white disc inset by the stroke width, paints the bitmap only where the disc is
     * opaque, then draws a white ring on top. For example, radius 60 and stroke 4 give a 120x120
     * result with the disc and ring centered at (60, 60) on radius 56.
     */
    public static Bitmap createCircleThumbnail(Context context, Bitmap bitmap, int angle)
    {
	final int radius = context.getResources().getDimensionPixelSize(R.dimen.fresh_radius);
	final int diameter = 2 * radius;
  	Bitmap result = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(result);

	Paint paint = new Paint();
	paint.setAntiAlias(true);
	paint.setColor(Color.WHITE);
	paint.setStyle(Paint.Style.FILL);
 	int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.fresh_stroke_width);
	canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
	paint.reset();

	paint.setFilterBitmap(true);
 	// SRC_IN keeps the bitmap's pixels only where the disc was drawn, so the disc acts as a
 	// circular mask.
 	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
 	
 	Matrix matrix = new Matrix();
	
 	int bitmapWidth = bitmap.getWidth();
 	int bitmapHeight = bitmap.getHeight();
 	// Moves the image center to the origin so the rotation below turns it about its own center.
 	matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
 	matrix.postRotate(angle);
	// Scales the shorter side to the diameter, a center crop; a 400x300 bitmap with diameter 120
	// gets scale 0.4 and becomes 160x120, and the mask clips the sides. The float branch makes the
	// whole ternary float, so the division is not truncated.
	float scale = diameter / (bitmapWidth > bitmapHeight ? (float) bitmapHeight : bitmapWidth);
 	matrix.postScale(scale, scale);
 	// Moves the scaled image center to the canvas center.
 	matrix.postTranslate(radius, radius);
	canvas.drawBitmap(bitmap, matrix, paint);
	
 	paint.reset();
 	paint.setAntiAlias(true);
	paint.setColor(Color.WHITE);
	paint.setStrokeWidth(strokeWidth);
	paint.setStyle(Paint.Style.STROKE);
 	canvas.drawCircle(radius, radius, radius - strokeWidth, paint);

	return result;
    }
    
    /**
     * Returns null when the asset cannot be opened (the IOException is swallowed) or cannot be
     * decoded; the stream is closed either way.
     */
    private static Bitmap loadAssetBitmap(Context context, String fileName)
    {
	AssetManager assetManager = context.getAssets();
	InputStream stream = null;
	
	Bitmap bitmap = null;
	
 	try
 	{
 	    stream = assetManager.open(fileName);
 	    bitmap = BitmapFactory.decodeStream(stream);
 	}
 	
 	catch (IOException exception)
	{
	    
 	}
 	finally
 	{
 	    AppUtils.closeSilently(stream);
 	}
 	
 	return bitmap;
    }
    
    
    /**
     * Loads the background only on the first call: a random asset among img0.jpg through
     * img10.jpg, passed through BitmapScaler.scale(30). Later calls return the same static
     * drawable.
     */
    public static Drawable getBackgroundDrawable(Context context)
    {
	if (background.getBitmap() == null)
	{
	    background.setColorFilter(context.getResources().getColor(R.color.startup_background), PorterDuff.Mode.SRC_OVER);
	    Bitmap bitmap = loadAssetBitmap(context, String.format("img%d.jpg", randomInt(0, 10)));
        BitmapScaler scaler = new BitmapScaler(bitmap);
        bitmap = scaler.scale(30);
	    setBackgroundBitmap(context, bitmap);
	}
	
	return background;
    }
    
	/**
	 * Base64-decodes the text and decrypts it with DES using the key's UTF-8 bytes; if any of the
	 * caught exceptions occurs, for example a key shorter than the eight bytes DESKeySpec needs,
	 * it prints the trace and returns the input text unchanged.
	 */
	public static String decryptDes(String text, String key)
	 {
		 String result = text;
		 try
		 {	 			
			 DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF8"));
			 SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			 SecretKey secretKey = keyFactory.generateSecret(keySpec);
			 // Flag 0 is Base64.DEFAULT; input that is not valid Base64 raises
			 // IllegalArgumentException, which none of the catches below handles.
			 byte[] encryptedBytes = Base64.decode(text, 0);
			 Cipher desCipher = Cipher.getInstance("DES");
			 desCipher.init(Cipher.DECRYPT_MODE, secretKey);
			 byte[] plainBytes = desCipher.doFinal(encryptedBytes);
			 result = new String(plainBytes);
		 } 
		 catch (InvalidKeyException ex) 
		 {
			 ex.printStackTrace();
		 } 
		 catch (UnsupportedEncodingException ex) 
		 {
			 ex.printStackTrace();
		 } 
		 catch (InvalidKeySpecException ex) 
		 {
			 ex.printStackTrace();
		 } 
		 catch (NoSuchAlgorithmException ex) 
		 {
			 ex.printStackTrace();
		 } 
		 catch (BadPaddingException ex)
		 {
			 ex.printStackTrace();
		 } 
		 catch (NoSuchPaddingException ex)
		 {
			 ex.printStackTrace();
		 }
		 catch (IllegalBlockSizeException ex) 
		 {
			 ex.printStackTrace();
		 }
		 return result;
	 }
	 
    /**
     * Returns null until some instance has run onCreate.
     */
    public static MainActivity getInstance()
    {
    	return instance;
    }
    /**
     * A null bitmap is ignored and passing the current bitmap again does nothing; otherwise the
     * old bitmap is recycled after the swap, so nothing else may draw it afterwards.
     */
    public static void setBackgroundBitmap(Context context, Bitmap bitmap)
    {
	if (bitmap != null)
	{
	    Bitmap oldBitmap = background.getBitmap();
	    
	    if (oldBitmap != bitmap)
	    {
		background.setBitmap(bitmap);
		
		if (oldBitmap != null)
		{
		    oldBitmap.recycle();
		}
	    }
	}
    }
	/**
	 * Copies in 1024-byte chunks until read returns -1; it neither closes nor flushes either
	 * stream, so callers must close both.
	 */
	public static void copyStream(InputStream in, OutputStream output)
    		throws IOException {
		int length;
		byte[] bytes = new byte[1024];
		while (true) {
			length = in.read(bytes);
			if (length == -1)
				break;
			output.write(bytes, 0, length);
		}
	}
    /**
     * Reports billing failures both to the log and to the user.
     */
    void showError(String errorMessage) {
		Log.e("In-App", "In-App error: " + errorMessage);
		Toast.makeText(this, "Error: " + errorMessage, Toast.LENGTH_LONG).show();
	}
    /**
     * True only when the purchase's c() value equals the empty string; both billing listeners
     * require this before activating premium.
     */
    boolean hasEmptyPayload(com.google.android.a.m p) {
		return p.c().equals("");
	}
    
	/**
	 * Both listeners keep this activity and read billingHelper and premium only when their
	 * callback fires.
	 */
	com.google.android.a.j inventoryListener = new InventoryQueryListener(this);
	com.google.android.a.h purchaseListener = new PurchaseFinishedListener(this);
	// request code of the purchase flow
	static final int ACT_ITEM_REQUEST_CODE = 10001;
	/**
	 * Requires premium to be set and the content view inflated. The gallery button is enabled only
	 * while the storage directory holds at least one file.
	 */
	private void initViews()
    {
	tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
    freshGroup = findViewById(R.id.fresh_group);   
    freshImage = findViewById(R.id.fresh);
    freshImage.setOnClickListener(this);
      	freshGroup.setVisibility(View.VISIBLE); 
    cameraButton = findViewById(R.id.btnCamera);
    cameraButton.setOnClickListener(this);
    albumButton = findViewById(R.id.btnAlbum);
    albumButton.setOnClickListener(this);
    galleryButton = findViewById(R.id.btnGallery);
    galleryButton.setOnClickListener(this);
    helpButton = findViewById(R.id.btnHelp);
    helpButton.setOnClickListener(this);
    //	set  font for values
    Typeface myFont = Typeface.createFromAsset(getAssets(), "AN-UltLt.otf");
    if (premium.isActivated()) {
        albumButton.setBackground(getResources().getDrawable(R.drawable.choose)); 
    } else {
        albumButton.setBackground(getResources().getDrawable(R.drawable.choose_lock)); 
    }
    if(getStorageDir().listFiles().length>0) {
        galleryButton.setBackground(getResources().getDrawable(R.drawable.collage)); 
        galleryButton.setEnabled(true);
    } else {
        galleryButton.setBackground(getResources().getDrawable(R.drawable.collage_deactive)); 
        galleryButton.setEnabled(false);
    }
    	
   ((TextView) findViewById(R.id.tv_Camera)).setTypeface(myFont);
   ((TextView) findViewById(R.id.tv_Album)).setTypeface(myFont);
   ((TextView) findViewById(R.id.tv_Gallery)).setTypeface(myFont);
   ((TextView) findViewById(R.id.tv_Recent)).setTypeface(myFont);
    }
    /**
     * Uses a BrushStroke folder on external storage when it is mounted, otherwise the cache
     * directory, and creates it if missing. The camera writes its capture here, and this folder's
     * file count decides whether the gallery button is enabled.
     */
    private File getStorageDir()
    {
	File storageDir;

	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    storageDir = new File(Environment.getExternalStorageDirectory(), "BrushStroke");

	else
	    storageDir = getCacheDir();

	if (!storageDir.exists())
	    storageDir.mkdirs();
	
	return storageDir;
    }  
    /**
     * Request code 3 brings the crop result back to onActivityResult.
     */
    private void openCropActivity() {
    	Intent cropIntent = new Intent(this, CropActivity.class);
    	String filePath = tempPhotoFile.getPath();        	        	
    	cropIntent.putExtra("filePath", filePath);
    	startActivityForResult(cropIntent, 3);
    }
    
    /**
     * Hides the banner for activated users and otherwise requests an ad; the billing listeners
     * call it once the premium state is known.
     */
    final void setupAds() {
	final AdView adView = findViewById(R.id.adsView);
	final ActivationManager premium = ActivationManager.getInstance(this);
	if (premium.isActivated()) {
		adView.setVisibility(View.GONE);
	} else {
        adView.loadAd(new AdRequest.Builder().build());
	}
}
  /**
   * The outcome arrives through onActivityResult, which hands it to billingHelper first, and then
   * through purchaseListener.
   */
  private void launchPurchase() {
	// launch the purchase UI flow.
	// We will be notified of completion via purchaseListener
	billingHelper.a(this, "active_full_features", ACT_ITEM_REQUEST_CODE,
			purchaseListener, "");
}
	/**
	 * Implemented in the native library loaded in the static block; no method of this class calls
	 * them.
	 */
	public static native String getMat1();
	public static native String getMatA();
	public static native String getMatAB();
	public static native String getMatAI();
	public static native String getMatE();
	public static native String getMatEN();
	public static native String getMatM();
	public static native String getMatH();
	public static native String getMatL(String _s1, String _s2, String _s3, String _s4, String _s5, String _s6, String _s7, String _s8);
	public static native String getEVS();
	// compresses the bitmap as JPEG into an in-memory stream
	public InputStream bitmapToStream(Bitmap bitmap) {
		// Compresses at JPEG quality 100 and holds the whole encoded image in memory so it can be
		// re-read as a stream.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		return new ByteArrayInputStream(os.toByteArray());
	}
    
    
    @Override
	public void finish() {
		super.finish();
		exitPending = true;
	}
	/**
	 * Does nothing until billingHelper exists. The helper gets the first look at every result, but
	 * the request-code switch below still runs whether or not the helper handled it; the purchase
	 * code 10001 falls to the default case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper == null)
			return;
				
		// Pass on the activity result to the helper for handling
		if (!billingHelper.a(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		InputStream is;
		OutputStream os;
		switch (requestCode) {
		// Copies the picked image into tempPhotoFile and then opens crop; any exception, including
		// the one a cancelled pick with null data causes, is swallowed and nothing further
		// happens.
		case 1: //select photo from gallery				
			try {
				is = getContentResolver().openInputStream(data.getData());
				os = new FileOutputStream(tempPhotoFile);
				copyStream(is, os);
				os.close();
				is.close();
				openCropActivity();					
			}
			catch (Exception e) {
			}
			break;
		// The camera wrote captureImage.png through EXTRA_OUTPUT; it is copied to the working file
		// and then deleted so it no longer counts toward enabling the gallery button.
		case 2: //take photo by camera					
			if (resultCode == RESULT_OK)
			{
				try {
					File file = new File(getStorageDir(), "captureImage.png");
					is = new FileInputStream(file);
					os = new FileOutputStream(tempPhotoFile);
					copyStream(is, os);
					os.close();
					is.close();
					file.delete();
					openCropActivity();
				}
				catch (Exception e) {
				}
			}	
			break;
		case 3:				 
			// The returned path only decides whether to go on; EditActivity always receives
			// tempPhotoFile's path.
			String path = data.getStringExtra("filePath");
			if (path.length() != 0) {					
				// One intent is kept and reused, so extras from earlier launches stay on it and
				// only filePath is overwritten.
				if (editIntent == null)
			    	editIntent = new Intent(this, EditActivity.class);
				
				editIntent.putExtra("filePath", tempPhotoFile.getAbsolutePath());
				startActivity(editIntent);
			}	
			break;
		default:
			break;
		}
	}	

	@Override
	public void onBackPressed() {
		if (exitPending)
			super.onBackPressed();
		else {
			exitPending = true;
			Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
			// Posts ResetFlagRunnable to run on this thread after 1000 ms.
			new Handler().postDelayed(new ResetFlagRunnable(this), 1000);
		}
	}
	private Intent editIntent;
	 @Override
	 public void onClick(View view)
	 {
	 	Intent intent;
	 	
	 	switch (view.getId())
	 	{
	 		case R.id.btnCamera:
	 			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 			// The camera app writes its full-size image to this file, which case 2 of
	 			// onActivityResult reads back.
	 			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getStorageDir(), "captureImage.png")));
	 			
	 			try
	 	        {
	 	        	// Any exception on launch, such as no camera app being present, is ignored.
	 	        	startActivityForResult(intent, 2);
	 	        }
	 	        
	 	        catch (Exception exception)
	 	        {
	 	        }
	 		
	 			break;
	 			
	 		case R.id.btnAlbum:
	 			// Without activation the album button starts the purchase flow instead of the
	 			// picker.
	 			if (!premium.isActivated()) {
	 				launchPurchase();
	 				break;
	 			}
	 					
	 			intent = new Intent(Intent.ACTION_PICK);
	 			intent.setType("image/*");				
	 			startActivityForResult(intent, 1);
	 		
	 			break;
			case R.id.btnGallery:
			Intent galleryIntent = new Intent(getBaseContext(),
					GalleryActivity.class);
			startActivity(galleryIntent);		
			break;
	 		case R.id.fresh:
	 			// Reloads the same sample the thumbnail shows, writes it as JPEG into
	 			// tempPhotoFile and opens EditActivity directly, skipping crop; a null bitmap
	 			// fails inside the try and is ignored.
	 			Bitmap bitmap = loadAssetBitmap(instance, sampleImageName);
	 			try
				{
					InputStream is = bitmapToStream(bitmap);		    			    
					OutputStream os = new FileOutputStream(tempPhotoFile);
					copyStream(is, os);		    	
					os.close();
					is.close();
					
			    	if (editIntent == null)
				    	editIntent = new Intent(this, EditActivity.class);
					
					editIntent.putExtra("filePath", tempPhotoFile.getAbsolutePath());
					startActivity(editIntent);
				}
		    	catch (Exception e){
				}
				
	 			break;	  			  			
	 	}
	 }

	 @Override
    protected void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState);
		// premium, the content view and instance must all be set before initViews and before
		// onResume loads the sample.
		premium = ActivationManager.getInstance(this);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		instance = this;
		
		initViews();
		
		String base64EncodedPublicKey = "";
		
		billingHelper = new com.google.android.a.d(this, base64EncodedPublicKey);
		// enable debug logging
		billingHelper.a(true);
		// start setup; the listener is called once setup completes
		Log.d("In-App", "Starting setup.");
		// Setup continues asynchronously, and InAppSetupListener receives the outcome.
		billingHelper.a(new InAppSetupListener(this));
	    	    
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu)
	 {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
		int id = item.getItemId();
		
		// The settings item is consumed without any action.
		if (id == R.id.action_settings)
		{
		    return true;
		}
		
		return super.onOptionsItemSelected(item);
	 }
     
     @Override
     public void onPause()
     {
        super.onPause();
     }
     
	 @Override
    protected void onStart()
	 {
		super.onStart();
		
		Drawable background = getBackgroundDrawable(this);
		
		// The shared drawable is a static final field, so this check always passes.
		if (background != null)
			getWindow().getDecorView().setBackground(background);
	 }
	 
	 @Override
	 public void onResume()
	 {    
	    // Refreshes both buttons, because saved files and the purchase state can change while this
	    // screen is hidden.
	    super.onResume();
	    if (galleryButton !=null) {    
	        if(getStorageDir().listFiles().length>0) {
	            galleryButton.setBackground(getResources().getDrawable(R.drawable.collage)); 
	            galleryButton.setEnabled(true);
	        } else {
	            galleryButton.setBackground(getResources().getDrawable(R.drawable.collage_deactive)); 
	            galleryButton.setEnabled(false);
	        }
	    }
        if (albumButton != null) {
            if (premium.isActivated()) {
                albumButton.setBackground(getResources().getDrawable(R.drawable.choose));
            } else {
                albumButton.setBackground(getResources().getDrawable(R.drawable.choose_lock));
            }
        }
	    // Picks one of ten samples, sample0.jpg through sample9.jpg, on every resume and rebuilds
	    // the thumbnail without rotation.
	    int randomSample = randomInt(0, 9);
	    sampleImageName = String.format("sample%d.jpg", randomSample);
		Bitmap bitmap = loadAssetBitmap(instance, sampleImageName);
		freshImage.setImageBitmap(createCircleThumbnail(this, bitmap, 0));
		  
	 } // End Onresume
}
