/*
 * Runs a live wallpaper that draws one or two user photos under a framed background picture, with
 * fish and bubbles moving on top. A Handler on each engine sends message 0 to itself, and each
 * delivery calls drawFrame. drawFrame spawns sprites every fifth frame, draws the photos, then the
 * background, then fish and bubbles, and queues the next frame after frameDelay milliseconds.
 * Surface creation and becoming visible start that loop; hiding or destroying the surface removes
 * the pending message. Settings are read in onCreate and kept current by the preference listener,
 * which also clears sprite lists so they respawn with the new settings.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Hands out a new AquariumEngine for each engine request and keeps a reference only to the most
 * recent one.
 */
public class LeafFallingService extends WallpaperService {

	// Canvas size, taken when the surface is created or changes size
	static int screenHeight;
	/**
	 * These are static, so they are shared by every engine of this service; the last surface
	 * created or changed sets them.
	 */
	static int screenWidth;

    /**
     * Set by onCreateEngine to the latest engine and cleared in onDestroy; nothing else in this
     * class reads it.
     */
    private AquariumEngine engine;
	
	/**
	 * Holds all drawing state for one wallpaper surface. The engine is also the preference
	 * listener registered in onCreate and the gesture listener behind its GestureDetector, so
	 * settings changes and touches land directly on these fields.
	 */
	private class AquariumEngine extends Engine implements
	SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnGestureListener{

		/**
		 * Written by every decodeScaledBitmap call with the size of the bitmap it just scaled, so
		 * they describe whichever resource was decoded last.
		 */
		int scaledWidth;
		int scaledHeight;
		/**
		 * Only onDown reads these. Turning one off stops new marking, but drawFrame does not check
		 * them, so sprites already marked keep taking their escape path.
		 */
		boolean touchFishEnabled;
		boolean touchBubbleEnabled;
		
		
		
		/**
		 * Display size in pixels from the resource metrics, fixed at construction. computeScale
		 * sizes decoded backgrounds by these, while the layout methods place photos by screenWidth
		 * and screenHeight.
		 */
		private final int displayWidth, displayHeight;
		/**
		 * Replaced by each layout call, with the old one recycled, and recycled in
		 * onSurfaceDestroyed. drawFrame reads its size every frame, so a layout call has to run
		 * again before frames resume on a new surface.
		 */
		private Bitmap backgroundBitmap;
		/**
		 * Photo for the first slot. It stays null until a path decodes, and while it is null the
		 * placeholder defaultBitmap is drawn in its rectangle.
		 */
		private Bitmap image1Bitmap = null;
		
		/**
		 * Decoded at full resource size in onCreate, unlike the backgrounds, and paired number by
		 * number with the Alt set below. drawFrame always hands a base image and its matching Alt
		 * to each new fish.
		 */
		private Bitmap leftFish1;
		private Bitmap leftFish2;
		private Bitmap leftFish3;
		private Bitmap leftFish4;
		private Bitmap leftFish5;
		private Bitmap rightFish1;
		private Bitmap rightFish2;
		private Bitmap rightFish3;
		private Bitmap rightFish4;
		private Bitmap rightFish5;
		
		private Bitmap leftFish1Alt;
		private Bitmap leftFish2Alt;
		private Bitmap leftFish3Alt;
		private Bitmap leftFish4Alt;
		private Bitmap leftFish5Alt;
		private Bitmap rightFish1Alt;
		private Bitmap rightFish2Alt;
		private Bitmap rightFish3Alt;
		private Bitmap rightFish4Alt;
		private Bitmap rightFish5Alt;
		
		/**
		 * Bubble images; bubble_selection "0", "1" and "2" pick the first, second and third.
		 */
		private Bitmap bubbleBitmap1;
		private Bitmap bubbleBitmap2;
		private Bitmap bubbleBitmap3;
		
		private Paint fishPaint, bubblePaint;
		private GestureDetector gestureDetector;
		/**
		 * Counts frames starting from -1, so the first drawFrame sees 0 and spawns at once.
		 */
		private int frameCounter;
		private Random random;
		/**
		 * Last touch-down point, -1 before any touch. Every marked sprite escapes from this single
		 * point, so a new touch also moves the point that earlier marked sprites flee from.
		 */
		private float touchX, touchY;
		/**
		 * Degrees the canvas turns before the first photo is drawn. The layout methods set it
		 * together with the image1 rectangle.
		 */
		float rotation;
		/**
		 * fishCount and bubbleCount cap how many list entries are moved and drawn, not how many
		 * are spawned. The alphas go to the paints on every frame. frameDelay is the wait between
		 * frames in milliseconds.
		 */
		int bubbleCount, fishCount, bubbleAlpha,fishAlpha,
		frameDelay, bubbleSize,fishSize;
		/**
		 * fishDirection 0 draws only the left list, 1 only the right list, and 2 both; any other
		 * value draws no fish. bubbleDirection is handed to each Bubble's move.
		 */
		private int bubbleDirection, fishDirection;
		// With bubbles off no bubble spawns, and the list cleared on the change stays empty.
		private boolean bubblesOn;
		/**
		 * Sprites are only appended, by drawFrame, or emptied as a whole, by the preference
		 * listener; nothing here removes a single sprite.
		 */
		private ArrayList<LeftFish> fishes;
		private ArrayList<RightFish> fishesRight;
		private ArrayList<Bubble> bubbles;
		private String bubbleDirectionSetting,fishDirectionSetting, bubbleSelection;
	    /**
	     * May hold "All" and any of "Fish1" to "Fish5". Each entry present adds one fish per
	     * spawn, so "All" plus all five named kinds adds six.
	     */
	    Set<String> selectedLeftFish, selectedRightFish;
	    /**
	     * Fallback for both sets when the preference is absent, so by default one random fish kind
	     * spawns per side each time.
	     */
	    Set<String> defaultSelection = new HashSet<String>(Arrays.asList("All"));   
		
	    /**
	     * Drives the frame loop: message 0 draws one frame, and drawFrame queues the next one.
	     * Built with the no-argument constructor, it runs on the looper of the thread that creates
	     * the engine.
	     */
	    private Handler frameHandler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		
	    		// Other message codes are ignored. A NullPointerException from the first draw
	    		// leads to one more drawFrame call; an exception from that second call leaves
	    		// handleMessage.
	    		if(msg.what == 0)
	    			try{
	    			drawFrame();
	    			}
	    			catch(NullPointerException ex){
	    				drawFrame();
	    			}
	    	}
	    };
	    
	    
	    /**
	     * Raw path strings from the image1 and image2 settings. setImage1Path and setImage2Path
	     * copy them into the path fields and load the files.
	     */
	    private String image1Setting;
	    private String image2Setting;
	    private String image1Path = null;
	    private String image2Path = null;
	    private String backgroundSetting;
	    
	    /**
	     * singleFrameMode is checked first wherever both are read, so with both on only the
	     * single-frame layout and drawing run. With both off, the surface and visibility callbacks
	     * apply no layout and drawFrame draws no photo.
	     */
	    private boolean singleFrameMode;
	    private boolean doubleFrameMode;
	    private String doubleFrameSetting;
	    private Bitmap image2Bitmap = null;
	    
	    private float image2Rotation;
	    /**
	     * Destination rectangle of the first photo, in canvas coordinates before rotation; both
	     * layout methods set it.
	     */
	    int image1Left;
	    int image1Top;
	    int image1Right;
	    int image1Bottom;
	    
	    private int image2Left;
	    private int image2Top;
	    private int image2Right;
	    private int image2Bottom;
	    
	    /**
	     * Placeholder drawn in any photo slot that has no decoded image. It is decoded from
	     * pickphoto in onCreate.
	     */
	    Bitmap defaultBitmap;
	    
	    /**
	     * The display size must be read before the first decodeScaledBitmap, because computeScale
	     * divides by displayHeight and compares with displayWidth. The bg_1 background decoded
	     * here gives drawFrame a bitmap before any layout call replaces it.
	     */
	    AquariumEngine() {
	    	super();
	    	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    	displayWidth = displayMetrics.widthPixels;
	    	displayHeight = displayMetrics.heightPixels;
	    	backgroundBitmap = decodeScaledBitmap(getResources(), R.drawable.bg_1);
	    }
	    
	    /**
	     * Called on every surface change, visibility gain and image1 change, so the file is
	     * decoded again each time even when the path has not changed.
	     */
	    private void setImage1Path(String path) {
	        image1Path = path;
	        loadImage1Bitmap();
	    }
	    
	    private void setImage2Path(String path) {
		        image2Path = path;
		        loadImage2Bitmap();
		    }

	    /**
	     * Loads the photo lazily when a path is set but nothing has decoded yet, so a failed
	     * decode is retried on every frame. The rotation pivots on the canvas origin, not on the
	     * rectangle's centre, so the rectangle both tilts and shifts. A point 1000 px right of the
	     * origin turned 8 degrees moves about 139 px down.
	     */
	    private void drawImage1(Canvas canvas) {
	        if (image1Path != null && image1Bitmap == null) {
	            loadImage1Bitmap();
	        }
	            
	            canvas.save();
	            canvas.rotate(rotation);
	            
	            
	            if (image1Bitmap != null) {
	                int imageWidth = image1Bitmap.getWidth();
	                int imageHeight = image1Bitmap.getHeight();
	                
	                // The whole source is stretched into the destination rectangle, so its aspect
	                // ratio is not kept.
	                Rect src = new Rect(0, 0, imageWidth, imageHeight);
	                Rect dst = new Rect(image1Left, image1Top, image1Right, image1Bottom);
	                
	                canvas.drawBitmap(image1Bitmap, src, dst, null);
	                
	            } 
	            else {
	                int imageWidth = defaultBitmap.getWidth();
	                int imageHeight = defaultBitmap.getHeight();
	                
	                Rect src = new Rect(0, 0, imageWidth, imageHeight);
	                Rect dst = new Rect(image1Left, image1Top, image1Right, image1Bottom);
	                
	                canvas.drawBitmap(defaultBitmap, src, dst, null);
	            }
	            
	            canvas.restore();
	        }
	   

	    /**
	     * Works like drawImage1 for the second slot, with its own rectangle and image2Rotation. It
	     * does not clear the canvas first.
	     */
	    private void drawImage2(Canvas canvas) {
	        if (image2Path != null && image2Bitmap == null) {
	            loadImage2Bitmap();
	        }
	            
	            canvas.save();
	            canvas.rotate(image2Rotation);
	            
	            if (image2Bitmap != null) {
	                int imageWidth = image2Bitmap.getWidth();
	                int imageHeight = image2Bitmap.getHeight();
	                
	                Rect src = new Rect(0, 0, imageWidth, imageHeight);
	                Rect dst = new Rect(image2Left, image2Top, image2Right, image2Bottom);
	                
	                canvas.drawBitmap(image2Bitmap, src, dst, null);
	                
	            } 
	            else {
	                int imageWidth = defaultBitmap.getWidth();
	                int imageHeight = defaultBitmap.getHeight();
	                
	                Rect src = new Rect(0, 0, imageWidth, imageHeight);
	                Rect dst = new Rect(image2Left, image2Top, image2Right, image2Bottom);
	                
	                canvas.drawBitmap(defaultBitmap, src, dst, null);
	            }
	            
	            canvas.restore();
	        }
	    
	    /**
	     * Single-frame variant that fills the canvas black before rotating. The fill erases the
	     * previous frame, which the single-frame path has no other step to clear.
	     */
	    private void drawImage1OverBlack(Canvas canvas) {
	        if (image1Path != null && image1Bitmap == null) {
	            loadImage1Bitmap();
	        }
	            
	            canvas.save();
	            canvas.drawRGB(0, 0, 0);
	            canvas.rotate(rotation);
	            
	            
	            if (image1Bitmap != null) {
	                int imageWidth = image1Bitmap.getWidth();
	                int imageHeight = image1Bitmap.getHeight();
	                
	                Rect src = new Rect(0, 0, imageWidth, imageHeight);
	                Rect dst = new Rect(image1Left, image1Top, image1Right, image1Bottom);
	                
	                canvas.drawBitmap(image1Bitmap, src, dst, null);
	                
	            } 
	            else {
	                int imageWidth = defaultBitmap.getWidth();
	                int imageHeight = defaultBitmap.getHeight();
	                
	                Rect src = new Rect(0, 0, imageWidth, imageHeight);
	                Rect dst = new Rect(image1Left, image1Top, image1Right, image1Bottom);
	                
	                canvas.drawBitmap(defaultBitmap, src, dst, null);
	            }
	            canvas.rotate(360.0f - rotation);
	            canvas.restore();
	        }

		/**
		 * Sets up everything that outlives a surface: sprite lists, sprite bitmaps, paints and
		 * settings. The listener is registered before the settings are read, and
		 * setTouchEventsEnabled(true) lets onTouchEvent receive touches.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			fishes = new ArrayList<LeftFish>();
			fishesRight =  new ArrayList<RightFish>();
			bubbles =  new ArrayList<Bubble>();
			
			defaultBitmap = decodeScaledBitmap(getResources(),R.drawable.pickphoto);	
			leftFish1 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_1); 
            leftFish2 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_2); 
            leftFish3 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_3); 
            leftFish4 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_4); 
            leftFish5 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_5); 
            leftFish1Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_11); 
            leftFish2Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_22); 
            leftFish3Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_33); 
            leftFish4Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_44); 
            leftFish5Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_left_55); 
            rightFish1 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_1); 
            rightFish2 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_2); 
            rightFish3 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_3); 
            rightFish4 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_4); 
            rightFish5 = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_5); 
            rightFish1Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_11); 
            rightFish2Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_22); 
            rightFish3Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_33); 
            rightFish4Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_44); 
            rightFish5Alt = BitmapFactory.decodeResource(getResources(), R.drawable.fish_right_55); 
			bubbleBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.waterbubble_1);
			bubbleBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.waterbubble_2);
			bubbleBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.waterbubble_3);
			
			fishPaint = new Paint();
			fishPaint.setAntiAlias(true);
			bubblePaint = new Paint();
			bubblePaint.setAntiAlias(true);
			
			frameCounter = -1;
			random = new Random();
			// The engine is passed as the listener, so the detector reports to onDown and the
			// other gesture methods here.
			gestureDetector = new GestureDetector(this);
			touchX = -1;
			touchY = -1;

			
			// Default preference store of the service; onDestroy unregisters from the same store.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeafFallingService.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			singleFrameMode = prefs.getBoolean("i1", true);
			doubleFrameMode = prefs.getBoolean("i2", false);
			backgroundSetting = prefs.getString("back_ground", "0");	
			doubleFrameSetting = prefs.getString("double_frame", "0");

			fishAlpha = prefs.getInt("fishrate", 255);
			bubbleAlpha = prefs.getInt("bubblerate", 255);
			fishCount = prefs.getInt("fishnumber", 30);
			// A higher speed gives a shorter wait: fishspeed 20 gives 30 ms between frames, and 45
			// gives 5 ms.
			frameDelay = 50 - prefs.getInt("fishspeed", 20);
			bubbleCount = prefs.getInt("bubblenumber", 50);
			fishSize = prefs.getInt("fishsize", 0);
			bubbleSize = prefs.getInt("bubblesize", 0);
			bubblesOn = prefs.getBoolean("bubble_onoff", true);
			
			
			image1Setting = prefs.getString("image1", null);
			image2Setting = prefs.getString("image2", null);
			touchFishEnabled = prefs.getBoolean("touchfish", true);
			touchBubbleEnabled = prefs.getBoolean("touchbubble", true);
			fishDirectionSetting = prefs.getString("fish_direction", "2");
			// Directions are stored as strings; they are parsed here and again on each change.
			fishDirection = Integer.parseInt(fishDirectionSetting);
			bubbleDirectionSetting = prefs.getString("bubble_direction", "2");
			bubbleDirection = Integer.parseInt(bubbleDirectionSetting);
			
			bubbleSelection = prefs.getString("bubble_selection", "0");
			selectedLeftFish = prefs.getStringSet("selectedleft", defaultSelection);
			selectedRightFish = prefs.getStringSet("selectedright", defaultSelection);

			
			setTouchEventsEnabled(true);
		}

		/**
		 * Removes the pending frame before the bitmaps are recycled, so no queued draw runs after
		 * them. Unregistering the listener at the end stops settings changes from reaching this
		 * engine.
		 */
		@Override
		public void onDestroy() {
			frameHandler.removeMessages(0);
			// The fish and bubble bitmaps are decoded once in onCreate, so they are freed only
			// here, not when the surface goes away and may come back.
    	if(leftFish1!=null)
    	{
    		leftFish1.recycle();
    		leftFish1=null;
    	}
    	
    	if(leftFish2!=null)
    	{
    		leftFish2.recycle();
    		leftFish2=null;
    	}
    	
    	if(leftFish3!=null)
    	{
    		leftFish3.recycle();
    		leftFish3=null;
    	}
    	
    	if(leftFish4!=null)
    	{
    		leftFish4.recycle();
    		leftFish4=null;
    	}
    	
    	if(leftFish5!=null)
    	{
    		leftFish5.recycle();
    		leftFish5=null;
    	}
    	
    	if(leftFish1Alt!=null)
    	{
    		leftFish1Alt.recycle();
    		leftFish1Alt=null;
    	}
    	
    	
    	
    	if(rightFish1!=null)
    	{
    		rightFish1.recycle();
    		rightFish1=null;
    	}
    	
    	if(rightFish2!=null)
    	{
    		rightFish2.recycle();
    		rightFish2=null;
    	}
    	
    	if(rightFish3!=null)
    	{
    		rightFish3.recycle();
    		rightFish3=null;
    	}
    	
    	if(rightFish4!=null)
    	{
    		rightFish4.recycle();
    		rightFish4=null;
    	}
    	
    	if(rightFish5!=null)
    	{
    		rightFish5.recycle();
    		rightFish5=null;
    	}
    	
    	
    if(rightFish1Alt!=null)
    	{
    		rightFish1Alt.recycle();
    		rightFish1Alt=null;
    	}
    	
    	if(rightFish2Alt!=null)
    	{
    		rightFish2Alt.recycle();
    		rightFish2Alt=null;
    	}
    	
    	if(rightFish3Alt!=null)
    	{
    		rightFish3Alt.recycle();
    		rightFish3Alt=null;
    	}
    	
    	if(rightFish4Alt!=null)
    	{
    		rightFish4Alt.recycle();
    		rightFish4Alt=null;
    	}
    	
    	if(rightFish5Alt!=null)
    	{
    		rightFish5Alt.recycle();
    		rightFish5Alt=null;
    	}
    	
    	
    	
    	if(leftFish1Alt!=null)
    	{
    		leftFish1Alt.recycle();
    		leftFish1Alt=null;
    	}
    	
    	if(leftFish2Alt!=null)
    	{
    		leftFish2Alt.recycle();
    		leftFish2Alt=null;
    	}
    	
    	if(leftFish3Alt!=null)
    	{
    		leftFish3Alt.recycle();
    		leftFish3Alt=null;
    	}
    	
    	if(leftFish4Alt!=null)
    	{
    		leftFish4Alt.recycle();
    		leftFish4Alt=null;
    	}
    	
    	if(leftFish5Alt!=null)
    	{
    		leftFish5Alt.recycle();
    		leftFish5Alt=null;
    	}
    	
    	
    	
    	if(bubbleBitmap1!=null)
    	{
    		bubbleBitmap1.recycle();
    		bubbleBitmap1=null;
    	}
    	
    	if(bubbleBitmap2!=null)
    	{
    		bubbleBitmap2.recycle();
    		bubbleBitmap2=null;
    	}
    	
    	if(bubbleBitmap3!=null)
    	{
    		bubbleBitmap3.recycle();
    		bubbleBitmap3=null;
    	}
    	
	        PreferenceManager.getDefaultSharedPreferences(LeafFallingService.this).unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		/**
		 * Marks for escape each sprite whose bitmap centre lies within 80 px of the touch on both
		 * axes. Example: a fish at (100, 200) with a 60x40 bitmap has its centre at (130, 220); a
		 * touch at (200, 250) is 70 and 30 px away, so the fish is marked. Only the first
		 * fishCount or bubbleCount entries, which are the drawn ones, are checked. Returning true
		 * makes the detector keep following the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			touchX = e.getX();
			touchY = e.getY();
			float x = 0.0f;
			float y = 0.0f;			
			int l = Math.min(fishCount, fishes.size());
			for (int i = 0; i < l; i++)
			{	
				LeftFish fish = fishes.get(i);
				x = fish.getX() + fish.getBitmap().getWidth() / 2.0f;
				y = fish.getY() + fish.getBitmap().getHeight() / 2.0f;
				if (!fish.isTouched() && Math.abs(x - touchX) <= 80 && Math.abs(y - touchY) <= 80){
					// A centre at exactly the touch's x is skipped. touchX and touchY are updated
					// even when touch reactions are off.
					if (x != touchX && touchFishEnabled)
						fish.setTouched(true);
				}
					
			}
			int r = Math.min(fishCount, fishesRight.size());
			for (int i = 0; i <  r; i++)
			{
				RightFish fishRight = fishesRight.get(i);
				x = fishRight.getX() + fishRight.getBitmap().getWidth() / 2.0f;
				y = fishRight.getY() + fishRight.getBitmap().getHeight() / 2.0f;
				if (!fishRight.isTouched() && Math.abs(x - touchX) <= 80 && Math.abs(y - touchY) <= 80){
					if (x != touchX && touchFishEnabled)
						fishRight.setTouched(true);
				}
					
			}
				
			int m = Math.min(bubbleCount, bubbles.size());
			for (int i = 0; i < m; i++)
			{
				Bubble bubble = bubbles.get(i);
				x = bubble.getX() + bubble.getBitmap().getWidth() / 2.0f;
				y = bubble.getY() + bubble.getBitmap().getHeight() / 2.0f;
				if (!bubble.isTouched() && Math.abs(x - touchX) <= 80 && Math.abs(y - touchY) <= 80)
					if (x != touchX && touchBubbleEnabled)
						bubble.setTouched(true);
			}
			
			return true;
		}

		/**
		 * Flings, scrolls, long presses and taps do nothing; only onDown reacts to touch.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) { }

		/**
		 * Home-screen page offsets are passed on unchanged; nothing drawn moves with them.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) { // called when we move the background
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		/**
		 * Keeps the fields in step with the settings. Keys that change how sprites look or spawn
		 * clear the matching lists, and drawFrame refills them from the next fifth frame. Count,
		 * speed and touch settings take effect without clearing.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {		
			switch (key) {
			// Switching frame modes only sets the flag. The layout for the new mode is applied on
			// the next surface change or visibility gain.
			case "i1":	
				singleFrameMode = prefs.getBoolean("i1", true);
				break;
			case "i2":	
				doubleFrameMode = prefs.getBoolean("i2", false);
				break;
			// A background choice applies at once, whichever mode is active: it rebuilds the
			// background bitmap and the photo rectangles for the current screen size.
			case "back_ground":
				backgroundSetting = prefs.getString(key, "0");
				applySingleFrameBackground(backgroundSetting);
				break;
			case "double_frame":
				doubleFrameSetting = prefs.getString(key, "0");
				applyDoubleFrameBackground(doubleFrameSetting);
				break;
			// Decodes the new file straight away. If decoding fails, the previous photo stays.
			case "image1":
				image1Setting = prefs.getString("image1", null);
	    		setImage1Path(image1Setting);
	    		break;
			case "image2":
				image2Setting = prefs.getString("image2", null);
	    		setImage2Path(image2Setting);
	    		break;
			case "bubblerate":
				bubbleAlpha = prefs.getInt(key, 255);
				bubbles.clear();
				break;
			case "fishrate":
				fishAlpha = prefs.getInt(key, 255);
				fishes.clear();
				fishesRight.clear();
				break;
			case "bubblenumber":
				bubbleCount = prefs.getInt(key, 5);
				break;
			// Because the lists are cleared here, raising the count restarts every fish rather
			// than only adding more.
			case "fishnumber":
				fishCount = prefs.getInt(key, 30);
				fishes.clear();
				fishesRight.clear();
				break;
			case "touchfish":
				touchFishEnabled = prefs.getBoolean(key, true);
				break;
			case "touchbubble":
				touchBubbleEnabled = prefs.getBoolean(key, true);
				break;
			case "bubblesize":
				bubbleSize = prefs.getInt(key, 3);
				bubbles.clear();
				break;
			case "fishsize":
				fishSize = prefs.getInt(key, 0);
				fishes.clear();
				fishesRight.clear();
				break;
			// Takes effect from the next queued frame.
			case "fishspeed":
				frameDelay = 50 - prefs.getInt(key, 20);
				break;
			case "fish_direction":
				fishDirectionSetting = prefs.getString(key, "2");
				fishDirection = Integer.parseInt(fishDirectionSetting);
				fishes.clear();
				fishesRight.clear();
				break;
			case "bubble_direction":
				bubbleDirectionSetting = prefs.getString(key, "2");
				bubbleDirection = Integer.parseInt(bubbleDirectionSetting);
				bubbles.clear();
				break;
			case "bubble_onoff":
				bubblesOn = prefs.getBoolean(key, true);
				bubbles.clear();
				break;
			case "bubble_selection":
				bubbleSelection = prefs.getString(key, "0");
				bubbles.clear();
				break;
			case "selectedleft":
				selectedLeftFish = prefs.getStringSet(key, defaultSelection);
				fishes.clear();
				fishesRight.clear();
				break;
			case "selectedright":
				selectedRightFish = prefs.getStringSet(key, defaultSelection);
				fishes.clear();
				fishesRight.clear();
				break;
			}
		}

		@Override
		public void onShowPress(MotionEvent e) { }

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}

		/**
		 * Reapplies the layout and reloads the photos for the current mode, since every photo
		 * rectangle is a fraction of the new size. With both modes off, only the stored size
		 * changes.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);			
			// A new size, after a rotation say, is what the layout methods below place by.
			screenWidth = width;
			screenHeight = height;
			
			if (singleFrameMode) {
    			applySingleFrameBackground(backgroundSetting);
    			setImage1Path(image1Setting);
    		}
			else if (doubleFrameMode) {
    			applyDoubleFrameBackground(doubleFrameSetting);
    			setImage1Path(image1Setting);
    			setImage2Path(image2Setting);
    		}
			
		}

		/**
		 * Locks the canvas once, only to read its size, so the layout can run before the first
		 * frame. If lockCanvas returns null, the resulting NullPointerException lands in the catch
		 * and no frame is queued.
		 */
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			
			try{
				Canvas c = holder.lockCanvas();
				screenHeight = c.getHeight();
				screenWidth = c.getWidth();
	    		
	    		if (singleFrameMode) {
	    			applySingleFrameBackground(backgroundSetting);
	    			setImage1Path(image1Setting);
	    		}
	    		else if (doubleFrameMode) {
	    			applyDoubleFrameBackground(doubleFrameSetting);
	    			setImage1Path(image1Setting);
	    			setImage2Path(image2Setting);
	    		}
	    		
				// Posted back unchanged; the first real frame comes from the message sent next.
				holder.unlockCanvasAndPost(c);
				// Starts the frame loop; a frame already queued is dropped, so one loop runs.
				frameHandler.removeMessages(0);
				frameHandler.sendEmptyMessage(0);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		

        /**
         * Stops the loop before recycling the background, so no queued frame draws a recycled
         * bitmap. A layout call on the next surface or visibility gain decodes a new background.
         */
        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
        	frameHandler.removeMessages(0);
        if(backgroundBitmap!=null)
        {
        	backgroundBitmap.recycle();
        	backgroundBitmap=null;
        	}
        super.onSurfaceDestroyed(holder);
        }
		
		/**
		 * Feeds raw touches to the detector, which turns a press into onDown.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
		}
				
		/**
		 * The first frame is queued before the layout runs, but it is handled on the looper only
		 * after this method returns, so the new layout is in place when it draws. An exception
		 * from the layout or from photo loading is printed, and the queued frame still stands.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			
			try{
				if(visible){
					// Becoming visible resumes the frame loop and reapplies the layout for the
					// current mode. Hiding removes the queued frame, which stops the loop. A frame
					// already queued is dropped first, so one loop runs.
					frameHandler.removeMessages(0);
					frameHandler.sendEmptyMessage(0);
					if (singleFrameMode) {
		    			applySingleFrameBackground(backgroundSetting);
		    			setImage1Path(image1Setting);
		    		}
		    		else if (doubleFrameMode) {
		    			applyDoubleFrameBackground(doubleFrameSetting);
		    			setImage1Path(image1Setting);
		    			setImage2Path(image2Setting);
		    		}
				}
				else
					frameHandler.removeMessages(0);

			}
			catch(Exception e){
				e.printStackTrace();
			}
			}
		
				
		/**
		 * Per call: every fifth frame new sprites are appended; then the canvas is locked and the
		 * photos, the background over the full surface, the fish and the bubbles are drawn; then
		 * the canvas is posted and the next frame queued. The background goes on after the photos,
		 * so the photos show only where the background's pixels are transparent.
		 */
		private void drawFrame() {
			frameCounter++;
			// 10000 is a multiple of 5, so after the spawn at 9995 the next one comes at the reset
			// to 0, five frames later as usual.
			if (frameCounter >= 10000)
				frameCounter = 0;
			
			// The 101 cap is checked once, before adding, and one spawn can add up to six fish, so
			// a list holding 100 can reach 106.
			if (frameCounter % 5 == 0 && fishes.size() < 101) {
				int fishType;
				Bitmap currentFishBitmap;
				Bitmap altBitmap;
				
				if(selectedLeftFish.contains("All")){
					// nextInt(5) + 1 gives 1 to 5, one value for each fish kind.
					fishType = random.nextInt(5) + 1;
					if(fishType == 1){
						currentFishBitmap = leftFish1;
						altBitmap = leftFish1Alt;
					}
					else if(fishType == 2){
						currentFishBitmap = leftFish2;
						altBitmap = leftFish2Alt;
					}
					else if (fishType == 3){
						currentFishBitmap = leftFish3;
						altBitmap = leftFish3Alt;
					}
					else if (fishType == 4){
						currentFishBitmap = leftFish4;
						altBitmap = leftFish4Alt;
					}
					else if (fishType == 5){
						currentFishBitmap = leftFish5;
						altBitmap = leftFish5Alt;
					}
					else{
						currentFishBitmap = leftFish1;
						altBitmap = leftFish1Alt;
					}
					
					// Each fish gets the screen size at spawn time, so fish spawned before a size
					// change keep the old size.
					LeftFish fish = new LeftFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishes.add(fish);
				}
				
				if(selectedLeftFish.contains("Fish1")){
					currentFishBitmap = leftFish1;
					altBitmap = leftFish1Alt;
					LeftFish fish = new LeftFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishes.add(fish);
				}
				if(selectedLeftFish.contains("Fish2")){
					currentFishBitmap = leftFish2;
					altBitmap = leftFish2Alt;
					LeftFish fish = new LeftFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishes.add(fish);
				}
				if(selectedLeftFish.contains("Fish3")){
					currentFishBitmap = leftFish3;
					altBitmap = leftFish3Alt;
					LeftFish fish = new LeftFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishes.add(fish);
				}
				if(selectedLeftFish.contains("Fish4")){
					currentFishBitmap = leftFish4;
					altBitmap = leftFish4Alt;
					LeftFish fish = new LeftFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishes.add(fish);
				}
				if(selectedLeftFish.contains("Fish5")){
					currentFishBitmap = leftFish5;
					altBitmap = leftFish5Alt;
					LeftFish fish = new LeftFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishes.add(fish);
				}
			}
			// Right-facing fish spawn on the same rule whatever fishDirection is, so both lists
			// fill even when only one is drawn.
			if (frameCounter % 5 == 0 && fishesRight.size() < 101) {
				int fishType;
				Bitmap currentFishBitmap;
				Bitmap altBitmap;
				
				if(selectedRightFish.contains("All")){
					fishType = random.nextInt(5) + 1;
					if(fishType == 1){
						currentFishBitmap = rightFish1;
						altBitmap = rightFish1Alt;
					}
					else if(fishType == 2){
						currentFishBitmap = rightFish2;
						altBitmap = rightFish2Alt;
					}
					else if (fishType == 3){
						currentFishBitmap = rightFish3;
						altBitmap = rightFish3Alt;
					}
					else if (fishType == 4){
						currentFishBitmap = rightFish4;
						altBitmap = rightFish4Alt;
					}
					else if (fishType == 5){
						currentFishBitmap = rightFish5;
						altBitmap = rightFish5Alt;
					}
					else{
						currentFishBitmap = rightFish1;
						altBitmap = rightFish1Alt;
					}
					RightFish fishRight = new RightFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishesRight.add(fishRight);
				}
				
				if(selectedRightFish.contains("Fish1")){
					currentFishBitmap = rightFish1;
					altBitmap = rightFish1Alt;
					RightFish fishRight = new RightFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishesRight.add(fishRight);
				}
				if(selectedRightFish.contains("Fish2")){
					currentFishBitmap = rightFish2;
					altBitmap = rightFish2Alt;
					RightFish fishRight = new RightFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishesRight.add(fishRight);
				}
				if(selectedRightFish.contains("Fish3")){
					currentFishBitmap = rightFish3;
					altBitmap = rightFish3Alt;
					RightFish fishRight = new RightFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishesRight.add(fishRight);
				}
				if(selectedRightFish.contains("Fish4")){
					currentFishBitmap = rightFish4;
					altBitmap = rightFish4Alt;
					RightFish fishRight = new RightFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishesRight.add(fishRight);
				}
				if(selectedRightFish.contains("Fish5")){
					currentFishBitmap = rightFish5;
					altBitmap = rightFish5Alt;
					RightFish fishRight = new RightFish(currentFishBitmap,altBitmap, screenHeight, screenWidth, fishSize);
					fishesRight.add(fishRight);
				}
			}
			
			// Bubbles spawn one at a time, and only while bubbles are on. A selection other than
			// "0", "1" or "2" keeps the first bubble image.
			if (bubblesOn && frameCounter % 5 == 0 && bubbles.size() < 101) {
				int bubbleType;
				Bitmap currentBubbleBitmap = bubbleBitmap1;
				
				switch(bubbleSelection){
					case "0":
						bubbleType = random.nextInt(4) + 1;
						currentBubbleBitmap = bubbleBitmap1;
						break;
					
					case "1":
						bubbleType = random.nextInt(4) + 1;
						currentBubbleBitmap = bubbleBitmap2;
						break;
					
					case "2":
						bubbleType = random.nextInt(4) + 1;
						currentBubbleBitmap = bubbleBitmap3;
						break;
					
					default:
						break;
				}
				
				Bubble bubble = new Bubble(currentBubbleBitmap, screenHeight, screenWidth, bubbleSize);
				bubbles.add(bubble);
			}

			// The spawning above runs outside this try. Exceptions from the drawing below are
			// caught here, so only exceptions from spawning reach the handler's
			// NullPointerException catch.
			SurfaceHolder sh = getSurfaceHolder();
			Canvas c = null;
			try {
				c = sh.lockCanvas();
				
				int imageWidth, imageHeight;
				
				if (singleFrameMode) {
					drawImage1OverBlack(c);
		        }
				else if(doubleFrameMode) {
					drawImage1(c);
					drawImage2(c);
		          }
						
				// The layout methods already made the background's height equal to screenHeight,
				// so this mainly squeezes its width. A 2160 px wide background on a 1080 px screen
				// is halved.
				imageWidth = backgroundBitmap.getWidth();
		imageHeight = backgroundBitmap.getHeight();
		Rect src = new Rect(0, 0, imageWidth, imageHeight);
		Rect out = new Rect(0,0, screenWidth, screenHeight);
		c.drawBitmap(backgroundBitmap, src, out, null);

				// The paints are shared by all sprites, so an alpha change applies to every sprite
				// drawn from this frame on.
				fishPaint.setAlpha(fishAlpha);
				bubblePaint.setAlpha(bubbleAlpha);

				// Only the first fishCount sprites of each list move and draw. Later entries stay
				// still and unseen.
				int len = Math.min(fishCount, fishes.size());
				int len2 = Math.min(fishCount, fishesRight.size());
				if(fishDirection == 0){
					for (int i = 0; i < len; i++)
					{
						LeftFish fish = fishes.get(i);
						if (fish.isTouched())
							fish.escape(touchX, touchY);
						else
							fish.move();
						fish.draw(c, fishPaint);
					}
				}
				else if(fishDirection == 1){
					for (int i = 0; i < len2; i++)
					{
						RightFish fishRight = fishesRight.get(i);
						if (fishRight.isTouched())
							fishRight.escape(touchX, touchY);
						else
							fishRight.move();
						fishRight.draw(c, fishPaint);
					}
				}
				else if(fishDirection == 2){
					for (int i = 0; i < len; i++)
					{
						LeftFish fish = fishes.get(i);
						if (fish.isTouched())
							fish.escape(touchX, touchY);
						else
							fish.move();
						fish.draw(c, fishPaint);
					}
					for (int i = 0; i < len2; i++)
					{
						RightFish fishRight = fishesRight.get(i);
						if (fishRight.isTouched())
							fishRight.escape(touchX, touchY);
						else
							fishRight.move();
						fishRight.draw(c, fishPaint);
					}
				}
				
				// bubbleCount limits the bubbles in the same way. With bubbles off, the list stays
				// empty after the clear, so no bubble draws.
				int len3 = Math.min(bubbleCount, bubbles.size());
				for (int i = 0; i < len3; i++)
				{
					Bubble bubble = bubbles.get(i);
					if (bubble.isTouched())
						bubble.escape(touchX, touchY);
					else
						bubble.move(bubbleDirection);
					bubble.draw(c, bubblePaint);
				}

				// The next frame is queued only after a successful post. If anything above throws,
				// the outer catch logs it, posts the locked canvas, and the loop stops until
				// onVisibilityChanged or onSurfaceCreated sends message 0 again.
				try {
					sh.unlockCanvasAndPost(c);
					frameHandler.sendEmptyMessageDelayed(0, frameDelay);
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
				
			} catch(Exception e) {
				e.printStackTrace();
				if (c != null)
					sh.unlockCanvasAndPost(c);
			}
		}
		
		
		/**
		 * Decodes the file at full size and keeps what copyBitmap returns. A null path, an
		 * undecodable file or an exception leaves image1Bitmap as it was.
		 */
		private void loadImage1Bitmap() {
	        if (image1Path != null) {
	            try {
	                // decodeFile returns null rather than throwing when the file can't be read or
	                // decoded; the null check below handles that case.
	                Bitmap originalBitmap = BitmapFactory.decodeFile(image1Path);
	                
	                if (originalBitmap != null) {
	                    image1Bitmap = copyBitmap(originalBitmap);
	                }
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
		
		private void loadImage2Bitmap() {
	        if (image2Path != null) {
	            try {
	                Bitmap originalBitmap = BitmapFactory.decodeFile(image2Path);
	                
	                if (originalBitmap != null) {
	                	image2Bitmap = copyBitmap(originalBitmap);
	                }
	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
		
		/**
		 * Asks createBitmap for a region covering the source's full bounds, at the same size.
		 */
		private Bitmap copyBitmap(Bitmap bitmap) {
	        return Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(),  bitmap.getHeight());
	    }
		
		 /**
		  * For settings "0" to "9", decodes the matching background and sets the first photo's
		  * rectangle as fractions of screenWidth and screenHeight, with a rotation suited to that
		  * picture. Example for "0" on a 1080x1920 screen: left 540 - 45 = 495, top 480 + 216 =
		  * 696, right 540 + 270 + 45 = 855, bottom 960 + 362 = 1322, turned 8 degrees.
		  */
		 private void applySingleFrameBackground(String backgroundSetting) {
		    	
		    	// The old background is recycled before its replacement is decoded.
		    	if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
		    		backgroundBitmap.recycle();
		    		backgroundBitmap = null;
		    	}
		    	
		    	switch(backgroundSetting) {
		    	case "0":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_1);
		    		
		    		image1Left = screenWidth / 2 - (screenWidth / 24);
		    		image1Top = screenHeight / 4 +   (int)(screenHeight / 8.88);
		    		image1Right = screenWidth / 2 + (screenWidth / 4) + (screenWidth / 24);
		    		image1Bottom = screenHeight / 2 + (int)(screenHeight / 5.3); 
		    		
		    		rotation = 8.0f;
		    		break;
		    	case "1":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_2);
		    		
		    		image1Left = (int)(screenWidth / 3.20 - (screenWidth / 24));
		    		image1Top = screenHeight / 4 + (int)(screenHeight / 4.9);
		    		image1Right = screenWidth / 2 + (screenWidth / 16) + (screenWidth / 24);
		    		image1Bottom = screenHeight / 2 + (int)(screenHeight / 5.85) + screenHeight / 20;
		    		
		    		// A turn of 355 degrees is the same as -5.
		    		rotation = 355.0f;
		    		break;
		    	case "2":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_3);
		    		
		    		image1Left = screenWidth / 2 + (screenWidth / 24) - (screenWidth / 19);
		    		image1Top = (int)(screenHeight / 2 - (screenHeight / 10.7));
		    		image1Right = (int)(screenWidth / 2 + (screenWidth / 16) + (screenWidth / 3) - (screenWidth / 20.9));
		    		image1Bottom = (int)(screenHeight / 2 + (screenHeight / 4) + (screenHeight / 20) - (screenHeight / 11.5)); 
		    		
		    		rotation = 8.0f;
		    		break;
		    	case "3":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_4);
		    		
		    		image1Left = screenWidth / 2 + (screenWidth / 18);
		    		image1Top = (int)(screenHeight / 2.135 + (screenHeight / 20)); 
		    		image1Right = (int)(screenWidth / 2 + (screenWidth / 3) + (screenWidth / 13.69));
		    		image1Bottom = (int)(screenHeight / 2.135 + screenHeight / 3.22);
		    		
		    		rotation = 8.0f;
		    		break;
		    	case "4":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_5);
		    		
		    		image1Left = screenWidth / 2 - (screenWidth / 12);
		    		image1Top = (int)(screenHeight / 4.57);
		    		image1Right = screenWidth / 2 + (screenWidth / 8) + (screenWidth / 12) + (screenWidth / 16) - (screenWidth / 19);
		    		// The bottom adds a width-based term, so on 1080x1920 it is 480 + 384 + 67 =
		    		// 931.
		    		image1Bottom = screenHeight / 4 + screenHeight / 5 + screenWidth / 16;
		    		
		    		rotation = 8.0f;
		    		break;
		    	case "5":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_6);
		    		
		    		image1Left = screenWidth / 4 + (screenWidth / 24) + (screenWidth / 19);
		    		// The top subtracts a width-based term: 960 - 56 = 904 on 1080x1920.
		    		image1Top = screenHeight / 2 - (screenWidth / 19);
		    		image1Right = screenWidth / 2 + (screenWidth / 8) + (screenWidth / 12);
		    		image1Bottom = screenHeight / 2 + screenHeight / 7 + (screenHeight / 8);
		    		
		    		rotation = 0.0f;
		    		break;
		    	case "6":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_7);
		    		
		    		// This rectangle starts left of the screen edge. On a 1080 px wide screen,
		    		// left is -(180 - 67) = -113 and right is 180 - 33 = 147, and the rectangle is
		    		// turned 345 degrees.
		    		image1Left = -((screenWidth / 6) - (screenWidth / 16));
		    		image1Top = (int)(screenHeight / 2 + (screenHeight / 8) - (screenHeight / 8.88));
		    		image1Right = screenWidth / 6 - (screenWidth / 32);
		    		image1Bottom = screenHeight / 2 + (screenHeight / 4) + (screenHeight / 40);
		    		
		    		rotation = 345.0f;
		    		break;
		    	case "7":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_9);
		    		
		    		image1Left = (int)(screenWidth / 2.46);
		    		image1Top = (int)(screenHeight / 2.76);
		    		image1Right = (int) (screenWidth / 1.33);
		    		image1Bottom = (int)(screenHeight / 1.48);

		    		rotation = 7f;
		    		break;
		    	case "8":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_12);
		    		
		    		image1Left = (int)(screenWidth / 6.6);
		    		image1Top = (int)(screenHeight / 3.5);
		    		image1Right = (int)(screenWidth / 1.55);
		    		image1Bottom = (int)(screenHeight / 1.48);

		    		rotation = -7f;
		    		break;
		    	case "9":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.bg_13);
		    		
		    		image1Left = screenWidth / 5;
		    		image1Top = (int)(screenHeight / 2.95);
		    		image1Right = (int) (screenWidth / 1.5);
		    		image1Bottom = (int)(screenHeight / 1.44);

		    		rotation = -6f;
		    		break;
		    	}
		    	// Keeps the decoded width and sets the height to screenHeight; drawFrame later
		    	// stretches the width to fit the screen.
		    	backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, backgroundBitmap.getWidth(), screenHeight, true);
		    	}
		    
		    /**
		     * Follows the same pattern as the single-frame method but sets both photo rectangles
		     * and both rotations. Example for "0" on 1080x1920: the first photo goes to (43,
		     * 685)-(432, 1422), turned -5 degrees; the second goes to (540, 480)-(981, 1422),
		     * unturned.
		     */
		    private void applyDoubleFrameBackground(String backgroundSetting) {
		    	if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
		    		backgroundBitmap.recycle();
		    		backgroundBitmap=null;
		    	}
		    	
		    	switch(backgroundSetting) {
		    	case "0":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_1);
		    		
		    		image1Left = (int) (screenWidth / 25.0);
		    		image1Top = (int)(screenHeight / 2.8);
		    		image1Right = (int)(screenWidth /2.5);
		    		image1Bottom = (int)(screenHeight / 1.35); 
		    		
		    		rotation = -5.0f;
	    		
					image2Left = screenWidth / 2;
		    		image2Top = (int)(screenHeight / 4.0);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.35);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    		
		    	case "1":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_2);
		    		
		    		image1Left = (int) (screenWidth / 7.5);
		    		image1Top = (int)(screenHeight / 2.7);
		    		image1Right = screenWidth /2;
		    		image1Bottom = (int)(screenHeight / 1.3); 
		    		
		    		rotation = 0.0f;
	    		
					image2Left = (int) (screenWidth / 1.9);
		    		image2Top = (int)(screenHeight / 2.5);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.3);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    		
		    	case "2":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_3);
		    		
		    		image1Left = screenWidth / 7;
		    		image1Top = (int)(screenHeight / 2.5);
		    		image1Right = (int)(screenWidth / 2.2);
		    		image1Bottom = (int)(screenHeight / 1.35); 
		    		
		    		rotation = 0.0f;
	    		
					image2Left = screenWidth / 2;
		    		image2Top = (int)(screenHeight / 3.0);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.35);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    		
		    	case "3":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_4);
		    		
		    		image1Left = screenWidth / 16;
		    		image1Top = screenHeight / 2;
		    		image1Right = (int)(screenWidth / 2.1);
		    		image1Bottom = (int)(screenHeight / 1.2); 
		    		
		    		rotation = 0.0f;
	    		
					image2Left = screenWidth / 2;
		    		image2Top = (int)(screenHeight / 3.50);
		    		// Dividing by 1.0 puts this slot's right edge on the screen's right edge.
		    		image2Right = (int) (screenWidth / 1.0);
		    		image2Bottom = (int)(screenHeight / 1.35);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    	
		    	case "4":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_5);
		    		
		    		image1Left = screenWidth / 10;
		    		image1Top = (int)(screenHeight / 2.8);
		    		image1Right = screenWidth /2;
		    		image1Bottom = (int)(screenHeight / 1.4); 
		    		
		    		rotation = 0.0f;
	    		
					image2Left = (int) (screenWidth / 1.9);
		    		image2Top = (int)(screenHeight / 2.8);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.5);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    		
		    	case "5":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_6);
		    		
		    		image1Left = (int) (screenWidth / 11.5);
		    		image1Top = (int)(screenHeight / 3.0);
		    		image1Right = screenWidth /2;
		    		image1Bottom = (int)(screenHeight / 1.45); 
		    		
		    		rotation = 0.0f;
	    		
					image2Left = screenWidth / 2;
		    		image2Top = (int)(screenHeight / 3.0);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.35);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    	
		    	case "6":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_7);
		    		
		    		image1Left = (int) (screenWidth / 10.0);
		    		image1Top = (int)(screenHeight / 3.5);
		    		image1Right = (int)(screenWidth / 1.8);
		    		image1Bottom = (int)(screenHeight / 1.5); 
		    		
		    		rotation = -1.0f;
	    		
					image2Left = screenWidth / 2;
		    		image2Top = (int)(screenHeight / 3.0);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.35);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    	
		    	case "7":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_8);
		    		
		    		image1Left = (int) (screenWidth / 10.0);
		    		image1Top = (int)(screenHeight / 4.0);
		    		image1Right = (int)(screenWidth / 1.8);
		    		image1Bottom = (int)(screenHeight / 1.5); 
		    		
		    		rotation = -1.0f;
	    		
					image2Left = screenWidth / 2;
		    		image2Top = (int)(screenHeight / 3.0);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.35);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    	
		    	case "8":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_9);
		    		
		    		image1Left = screenWidth / 10;
		    		image1Top = (int)(screenHeight / 2.8);
		    		image1Right = screenWidth /2;
		    		image1Bottom = (int)(screenHeight / 1.4); 
		    		
		    		rotation = 0.0f;
	    		
					image2Left = (int) (screenWidth / 1.9);
		    		image2Top = (int)(screenHeight / 2.8);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.5);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    	
		    	case "9":
		    		backgroundBitmap = decodeScaledBitmap(getResources(),R.drawable.doubleframe_10);
		    		
		    		image1Left = screenWidth / 9;
		    		image1Top = (int)(screenHeight / 2.3);
		    		image1Right = screenWidth /2;
		    		image1Bottom = (int)(screenHeight / 1.35); 
		    		
		    		rotation = 0.0f;
	    		
					image2Left = screenWidth / 2;
		    		image2Top = (int)(screenHeight / 2.8);
		    		image2Right = (int) (screenWidth / 1.1);
		    		image2Bottom = (int)(screenHeight / 1.5);
	    		
		    		image2Rotation = 0.0f;
		    		
		    		break;
		    	} 
		    	 backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, backgroundBitmap.getWidth(), screenHeight, true);

		    }
		    
			/**
			 * Decodes a resource twice: a bounds-only pass to learn its size, then a full decode.
			 * It then scales the result by computeScale, truncating the scaled size to whole
			 * pixels, and leaves that size in scaledWidth and scaledHeight.
			 */
			public Bitmap  decodeScaledBitmap(Resources res, int resId) { 
					// First decode with inJustDecodeBounds=true to check dimensions 
					final BitmapFactory.Options options = new BitmapFactory.Options(); 
					options.inJustDecodeBounds = true; 
					BitmapFactory.decodeResource(res, resId, options);		
					int bmpHeight = options.outHeight;
								int bmpWidth = options.outWidth;
									// compute the scale based on the bitmap size
									float scale = computeScale(bmpWidth, bmpHeight);
										// compute the new size
										scaledWidth = (int) ((bmpWidth) * scale);
										scaledHeight = (int) ((bmpHeight) * scale);
											// Decode the full bitmap, then scale it
											BitmapFactory.Options o2 = new BitmapFactory.Options(); 
											// These flags apply only to the full decode; the
											// bounds pass allocates no pixels.
											o2.inDither = false; 
											o2.inPurgeable = true; 
											o2.inInputShareable = true; 
											Bitmap bitmap = BitmapFactory.decodeResource(res, resId,o2);
											// An OutOfMemoryError keeps the bitmap as decoded, which
											// is drawn scaled to the screen all the same, rather than
											// block the calling thread while memory stays short.
											    try {
											    	// A filter flag of false means nearest-neighbour
											    	// sampling, which is cheaper but blockier on a large
											    	// upscale.
											    	bitmap= Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight,  false);
											    } catch (OutOfMemoryError ex) {
														ex.printStackTrace();
											    }  
											return bitmap;  
					} 
			
			// Scale to the display height, but at least twice the display width
			float computeScale(int bmpWidth, int bmpHeight) {
				// Worked example: a 1080x1920 display and a 720x1280 source give a scale of 1.5, so a
				// width of 1080. That is under 2 * 1080, so the scale becomes 2160 / 720 = 3.0 and
				// the result is 2160x3840. The result is never narrower than twice the display
				// width.
				float	scale = (float) displayHeight / bmpHeight;
					if ((scale * bmpWidth) < 2 * displayWidth)
						return (float) (2 * displayWidth) / bmpWidth;
							// Otherwise the height fit stands. A 2400x1280 source on a 1080x1920
							// display scales by 1.5 to 3600 px wide, which is already over 2160.
							return scale; 
			}

		
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Builds a new engine on each call. The field keeps only the latest one, while earlier engines
	 * run on with their own state but share the static screen size.
	 */
	@Override
	public Engine onCreateEngine() {
		engine = new AquariumEngine();
		return engine;
	}

	/**
	 * Drops the reference to the last engine; each engine's own onDestroy releases its bitmaps and
	 * its listener.
	 */
	@Override
	public void onDestroy() {
		engine = null;
		super.onDestroy();
	}

}
