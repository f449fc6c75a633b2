/*
 * Starts the React Native app and holds back analytics, crash reporting and Kepler setup until the
 * user agrees to the privacy policy. The host hands React Native its native packages, including
 * the shared testReactPackage, and loads the JS entry module "index" with developer support off.
 * onCreate configures Baidu statistics with reporting not yet authorized, loads native libraries
 * and initializes AppUtils and the skin detection SDK. It then starts a 100 ms poll on a
 * main-thread handler that reads "privacyKey" from React's key-value database. Once that value
 * equals "agree", the poll stops, closes the database and initializes Tencent stats, Baidu
 * reporting, Bugly and Kepler.
 */
package com.zentera.meiyi;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.baidu.mobstat.StatService;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.storage.AsyncLocalStorageUtil;
import com.facebook.react.modules.storage.ReactDatabaseSupplier;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.kevinresol.react_native_default_preference.RNDefaultPreferencePackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.imageeditor.ImageEditorPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.theweflex.react.WeChatPackage;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;
import com.brirotro.utils.AppUtils;
import com.brirotro.utils.VersionUtils;
import com.zyu.ReactNativeWheelPickerPackage;

import dk.madslee.imageCapInsets.RCTImageCapInsetPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Held in a field and also placed in the package list, so its getModules returns the modules
   * React Native built from this same instance.
   */
  public TestReactPackage testReactPackage=new TestReactPackage();

  
    public final ReactNativeHost mReactNativeHost =
	new ReactNativeHost(this) {
	    @Override
	    public boolean getUseDeveloperSupport() {
		// With developer support off, React Native does not load the bundle from a packager
		// server.
		return false;
	    }
	    
	    @Override
	    
	    protected List<ReactPackage> getPackages() {
		
		return Arrays.<ReactPackage>asList(
						   new MainReactPackage(),
						   new ImageEditorPackage(),
						   new RCTImageCapInsetPackage(),
						   new ReactNativeWheelPickerPackage(),
						   new FastImageViewPackage(),
						   new WeChatPackage(),
						   new RNViewShotPackage(),
						   new CameraRollPackage(),
						   new LinearGradientPackage(),
						   new AsyncStoragePackage(),
						   new RNFetchBlobPackage(),
						   new RNGestureHandlerPackage(),
						   new RNDeviceInfo(),
						   new RNCWebViewPackage(),
						   new SafeAreaContextPackage(),
						   new RNDefaultPreferencePackage(),
						   testReactPackage
						   );
		
	    }
	    
	    @Override
	    protected String getJSMainModuleName() {
		return "index";
	    }
	};
    
    @Override
    public ReactNativeHost getReactNativeHost() {
	return mReactNativeHost;
    }

    /**
     * Created while the Application is being constructed on the main thread, so the consent poll
     * and the SDK setup it triggers run on the main looper.
     */
    private Handler handler = new Handler();
    @Override
    public void onCreate() {
	StatService.setDebugOn(false);
	StatService.setAppKey("YOUR_BAIDU_APP_KEY");
	StatService.setStartType(true);
	StatService.autoTrace(this);
	StatService.setDebugOn(false);
	StatService.setAppKey("YOUR_BAIDU_APP_KEY");
	StatService.setStartType(true);
	StatService.autoTrace(this);
	super.onCreate();
        // Baidu keeps collecting but does not report until the consent poll sets this to true.
        StatService.setAuthorizedState(this, false);   //同意隐私政策之前不上报
	// Loads React Native's native libraries; this must happen before any React instance is
	// created.
	SoLoader.init(this, /* native exopackage */ false);
	initializeFlipper(this); // Remove this line if you don't want Flipper enabled
	AppUtils.init(this);
	SkinDetectSDK.init(this, "YOUR_SKIN_DETECT_APP_ID", "YOUR_SKIN_DETECT_APP_SECRET");
	MultiDex.install(this);
	
	// Opens React's key-value store once; each poll run reads from this same connection until
	// consent is found.
	final SQLiteDatabase db= ReactDatabaseSupplier.getInstance(this).getReadableDatabase();
	Runnable consentPoll=  new Runnable() {
/**
* 需要定时执行的代码
*/
	    public void run() {
		// The next run is queued before the check, so the loop keeps going every 100 ms until the
		// value is "agree"; on agreement removeCallbacks cancels that queued run.
		handler.postDelayed(this,100);
		
		// Returns null when the key is absent; the null check below keeps that case polling
		// instead of throwing.
		String consent = AsyncLocalStorageUtil.getItemImpl(db, "privacyKey");
    	        
		// Only the exact string "agree" ends the poll; any other value, or none, keeps it running.
		if (consent!=null&&consent.equals("agree")){
		    
		    //取消循环
		    handler.removeCallbacks(this);
		    // Nothing reads the database after this, since the poll has been cancelled just above.
		    db.close();  //closes a database connection after all database transactions are complete
		    //@01统计SDK
		    StatConfig.setDebugEnable(false);
		    StatConfig.setInstallChannel("tencent");	
	            com.tencent.stat.StatService.registerActivityLifecycleCallbacks(MainApplication.this);
		    
            
            // Turns on the Baidu reporting that was switched off in onCreate.
            StatService.setAuthorizedState(MainApplication.this, true);   
		    StatService.setAppChannel(MainApplication.this, "tencent", true);
		    
		    //@02腾讯bugly sdk
		    CrashReport.setIsDevelopmentDevice(MainApplication.this, false);
            // The strategy passes the app's version name and the "tencent" channel to Bugly.
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(MainApplication.this);
            strategy.setAppVersion(VersionUtils.getVersionName(MainApplication.this));
            strategy.setAppChannel("tencent");
            // Kepler reports its init result asynchronously through the listener below, which only
            // logs it.
            Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
            
            // @03京东sdk
            KeplerApiManager.asyncInitSdk(MainApplication.this, "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET", new AsyncInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.e("Kepler", "Kepler asyncInitSdk onSuccess ");
                    }
                    
                    @Override
                    public void onFailure() {
                        Log.e("Kepler", "Kepler asyncInitSdk 授权失败，请检查lib 工程资源引用；包名,签名证书是否和注册一致");
                    }
		});}

	}
	};
	
    handler.postDelayed(consentPoll,100);  //初始化sdk
    }
    
  /**
   * Loads Flipper in React Native templates.
   */
  private static void initializeFlipper(Context context) {
    // Flipper is set up only in debug builds; in release builds this method does nothing.
    if (BuildConfig.DEBUG) {
      try {
        /*
         We use reflection here to pick up the class that initializes Flipper,
        since Flipper library is not available in release mode
        */
	Class<?> aClass = Class.forName("com.facebook.flipper.ReactNativeFlipper");
	// The static method is called through reflection with a null target; any lookup or invocation
	// failure is printed and startup continues.
	aClass.getMethod("initializeFlipper", Context.class).invoke(null, context);
      } catch (ClassNotFoundException e) {
	e.printStackTrace();
      } catch (NoSuchMethodException e) {
	e.printStackTrace();
      } catch (IllegalAccessException e) {
	e.printStackTrace();
      }  catch (InvocationTargetException e) {
	e.printStackTrace();
      }
    }
  }
  private void bindModule(){

  }

  }
