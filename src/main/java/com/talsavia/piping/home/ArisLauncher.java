/*
 * Runs the home screen of a console-style launcher on top of DefaultLauncher, filling in its
 * factory hooks (display view, result view, IO helper, pipes loader, desk menu) and implementing
 * the console, lock, text, tick, wallpaper and feed interfaces itself. initialize() builds the
 * wallpaper and lock helpers, runs upgrades, prepares guidance and views, and registers a
 * wallpaper-changed receiver and, when enabled, a screen-off lock helper. startUp() either opens a
 * session straight away or locks and asks for the password first; a session types an init script
 * and, once typing ends, finishStartup unlocks the UI and starts the pipe manager and cursor
 * ticker. The locked flag, currentWidget and the liveWallpapers list are shared state that
 * lifecycle callbacks keep in step: onPause stops or pauses them and onResume starts them again.
 * EventBus @Subscribe handlers apply new fonts, wallpapers, consoles, widgets and result views,
 * while config and keyboard changes restart the whole activity.
 */
package com.talsavia.piping.home;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.talsavia.piping.ariswidget.ArisWidgetConfigFragment;
import com.talsavia.piping.ariswidget.ArisWidgetPicker;
import com.talsavia.piping.ariswidget.WidgetProvider;
import com.talsavia.piping.config.EditableDialogHelper;
import com.talsavia.piping.console.ConsolePicker;
import com.talsavia.piping.console.ConsoleViewLoader;
import com.talsavia.piping.console.CornerView;
import com.talsavia.piping.console.DimView;
import com.talsavia.piping.console.OnConsoleBackgroundChangeEvent;
import com.talsavia.piping.dialog.UpdateDialog;
import com.talsavia.piping.home.effect.DisplayEffectFactory;
import com.talsavia.piping.home.effect.IResultDisplayEffect;
import com.talsavia.piping.home.helper.HomeHelper;
import com.talsavia.piping.home.helper.UpdateHelper;
import com.talsavia.piping.home.z.DrawerFolderMenu;
import com.talsavia.piping.home.z.NoDrawerMenu;
import com.talsavia.piping.home.z.StaticFolderMenu;
import com.talsavia.piping.home.z.ZView;
import com.talsavia.piping.home.z.result.AdvanceResultView;
import com.talsavia.piping.home.z.result.ConfigurableResultView;
import com.talsavia.piping.keyboard.theme.KeyboardThemeLoader;
import com.talsavia.piping.lock.LockDialog;
import com.talsavia.piping.provider.PipesLoader;
import com.talsavia.piping.utils.DisplayUtil;
import com.talsavia.piping.utils.Methods;
import com.talsavia.piping.view.BoundaryView;
import com.talsavia.piping.wallpaper.GeneralViewLoader;
import com.talsavia.piping.wallpaper.LiveWallpaperPicker;
import com.ss.aris.R;
import com.ss.aris.open.console.InputCallback;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.functionality.IConsole;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.functionality.IScroll;
import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.functionality.ITick;
import com.ss.aris.open.console.functionality.IWallpaper;
import com.ss.aris.open.console.functionality.OnUnlockedListener;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.FeedItem;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.util.JsonUtil;
import com.ss.aris.open.util.TimeUtil;
import com.ss.aris.open.view.ConfigItem;
import com.ss.aris.open.view.Configurable;
import com.ss.aris.open.wallpaper.ILiveWallpaper;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.aris.open.widget.IResourceStub;

import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.console.ConsoleApplyEvent;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.feed.Feedable;
import indi.shinado.piping.addons.feed.NotificationEvent;
import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.addons.folder.Slideable;
import indi.shinado.piping.addons.font.ApplyFontEvent;
import indi.shinado.piping.addons.keyboard.KeyboardChangeEvent;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.lock.LockHelper;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.result.ResultViewApplyEvent;
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.addons.wallpaper.WallpaperImpl;
import indi.shinado.piping.console.ConsoleHelper;
import indi.shinado.piping.console.DefaultLauncher;
import indi.shinado.piping.console.IOHelper;
import indi.shinado.piping.console.InputMethodIOHelper;
import indi.shinado.piping.console.KeyboardIOHelper;
import indi.shinado.piping.console.OnConnectionListener;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.widgets.BaseWidgetsProvider;
import indi.shinado.piping.widgets.WidgetItem;
import indi.talsavia.piping.config.ConfigChangeEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the console feature interfaces directly, so the helpers it creates (HomeHelper,
 * WallpaperImpl, LockHelper, widgets, console style views) are handed this activity as their
 * console.
 */
public class ArisLauncher extends DefaultLauncher implements
		IConsole, ILock, IScroll, IText, ITick, IWallpaper, AdvanceConsole, Feedable {


	//views
	private ViewGroup backgroundView;
	/**
	 * indicatorView shows a prompt name followed by a colon; inputDisplay echoes the typed input;
	 * connectButton is null-checked in setTextColor, so the layout need not contain it.
	 */
	private TextView indicatorView, inputDisplay, connectButton;
	/**
	 * Used only to carry an input type: setInputType and getInputType pass straight through to it.
	 */
	private EditText inputField;

	//props
	private String executingString = "", executingPrefix = "",
			httpPrefix = "";
	private HomeHelper homeHelper;
	private Typeface typeface;
	/**
	 * False until finishStartup; after that, startSession skips the init script and only unlocks,
	 * which is the path taken after a later password lock.
	 */
	private boolean started = false;
	/**
	 * Decides in finishStartup whether the first-use guide is shown; it is dismissed on each
	 * onEnter and told about each instruction that produced results.
	 */
	private Guidance guidance;

	//helpers
	private UpdateHelper updateHelper;
	/**
	 * Chosen once in initViews from config; a new effect setting only takes hold in a new activity
	 * instance, which onConfigChange creates.
	 */
	private IResultDisplayEffect resultEffect;

	//Lock
	private LockDialog lockDialog;
	/**
	 * Created only when getLockWhenOff() is positive and stays null otherwise, which is why
	 * onDestroy checks it before unregistering.
	 */
	private LockHelper lockHelper;

	//Wallpaper
	private WallpaperImpl wallpaperImpl;
	/**
	 * Every live wallpaper view currently started inside a placeholder; loadLiveWallpaper adds and
	 * removes entries, onPause stops all of them and onResume starts them again.
	 */
	private List<ILiveWallpaper> liveWallpapers = new ArrayList<>();

	//Widget
	private BaseWidgetsProvider widgetsProvider;

	/**
	 * The widget now shown in the desk menu's container; replaceWidgetItem destroys it before
	 * taking a new one, and pause, resume and destroy are forwarded to it.
	 */
	private ArisWidget currentWidget;

	/**
	 * Set by lock() and called by unlockUi on each unlock; it stays set after firing until the
	 * next lock() replaces it.
	 */
	private OnUnlockedListener unlockListener;

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in initialize and unregistered in onDestroy; a new
	 * system wallpaper switches wallpaper mode on in config and redraws the window background from
	 * it.
	 */
	private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			config.setWallpaperEnabled(true);
			applyWallpaperBackground();
		}
	};

	/**
	 * Runs on every global layout pass but scrolls the console to the bottom only when the gap
	 * between the root height and the background view's height changes.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {

				// Starts at 0, so the first layout with a nonzero gap triggers one refresh; e.g. a
				// gap going from 0 to 800 refreshes once, and a following pass at 800 does
				// nothing.
				private int lastHeightDiff = 0;
				@Override
				public void onGlobalLayout() {
					// the difference changes when the soft keyboard opens or closes
					int diff = backgroundView.getRootView().getHeight() -
							backgroundView.getHeight();
					if(lastHeightDiff != diff) {
						refreshLayout();
					}

					// Stored after the comparison so the next pass compares against this one.
					lastHeightDiff = diff;
				}
			};

	/**
	 * True from lockUi until unlockUi; needLock returns false while already locked, so a second
	 * lock is not requested on top of the first.
	 */
	protected boolean locked = false;

	/**
	 * Any positive getLockWhenOff value registers the helper; the value 2 also changes what
	 * lockOnScreenOff does.
	 */
	private void setupLockHelper(){
		if (config.getLockWhenOff() > 0) {
			lockHelper = new LockHelper(this);
			lockHelper.register(this);
		}
	}

	private void registerWallpaperReceiver(){
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
	}

	/**
	 * With a system wallpaper set, the window background comes from it and only the console live
	 * wallpaper is loaded, the wallpaper placeholder having just been emptied; otherwise, after a
	 * 200 ms delay, both placeholders are loaded and the WallpaperImpl background is applied.
	 */
	protected void restoreBackgrounds(){
		if (config.isWallpaperSet()){
			applyWallpaperBackground();
			loadLiveWallpaper(LiveWallpaperItem.TYPE_CONSOLE);
		}else {
			runDelayed(new Runnable() {
				  @Override
				  public void run() {
					  loadLiveWallpaper(LiveWallpaperItem.TYPE_WALLPAPER);
					  loadLiveWallpaper(LiveWallpaperItem.TYPE_CONSOLE);
					  wallpaperImpl.applyBackground();
				  }
			  }, 200);
		}
	}

	protected void registerLayoutListener(){
		backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(
				layoutListener);
	}

	/**
	 * A console font of "default" means a custom file at getFontPath(), falling back to
	 * Typeface.DEFAULT if it cannot be read; any other name is loaded from assets.
	 */
	private void applyFont(){
		String fontName = config.getFont("console");
		if ("default".equals(fontName)){
			String fontPath = config.getFontPath();
			try {
				typeface = Typeface.createFromFile(fontPath);
			}catch (Exception e){
				typeface = Typeface.DEFAULT;
			}
		}else {
			loadFontFromAssets();
		}

		// Any exception while pushing the typeface to the views, such as one not yet created, is
		// printed and the remaining setters are skipped; a configurable IO helper also gets the
		// typeface for its keys.
		try {
			displayView.setTypeface(typeface);
			inputDisplay.setTypeface(typeface);
			indicatorView.setTypeface(typeface);
			logDebug("applyFont");

			if (ioHelper instanceof IOHelper.Configurable){
				logDebug("is configurable");
				IOHelper.Configurable configurable = (IOHelper.Configurable) ioHelper;
				configurable.setTypeface(typeface);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The asset name is the configured font name plus ".ttf", e.g. "mono" becomes "mono.ttf"; a
	 * missing asset falls back to Typeface.DEFAULT.
	 */
	private void loadFontFromAssets(){
		try{
			typeface = Typeface.createFromAsset(
					getAssets(), config.getFont("console") + ".ttf");
		}catch (Exception e){
			e.printStackTrace();
			typeface = Typeface.DEFAULT;
		}
	}

	/**
	 * Order matters: inputDisplay and indicatorView must be found before applyFont, and
	 * backgroundView before the layout listener; the console editor's click handlers use
	 * homeHelper only when tapped, so creating it later is enough.
	 */
	private void initViews(){
		//input kernel & display
		backgroundView = findViewById(R.id.background);
		inputDisplay = findViewById(R.id.inputDisplay);

		connectButton = findViewById(R.id.btn_connect);

		indicatorView = findViewById(R.id.indicator);
		int indicatorColor = config.getBaseTextColor();
		indicatorView.setTextColor(indicatorColor);

		applyFont();
		registerLayoutListener();
		restoreBackgrounds();

		inputField = findViewById(R.id.input);
		// The base color is read and written back so setTextColor pushes it to the display, the
		// input echo, the connect button and the keyboard key style.
		int baseColor = config.getTextColor(ColorType.BASE);
		setTextColor(ColorType.BASE, baseColor);
		setTextSize(config.getTextSize());

		applyConsoleLayout();

		// The touch view is optional in the layout; a tap on it opens the input method.
		View touchView = findViewById(R.id.touchView);
		if (touchView != null){
			touchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInputMethod();
				}
			});
		}

		homeHelper = new HomeHelper(this);
		homeHelper.setupLongClick();

		// The effect stays fixed for this activity's life and runs after every displayResult.
		resultEffect = DisplayEffectFactory.createDisplayEffect(
				config.getResultDisplayEffect()
		);

		setupFlingListener();
	}

	/**
	 * A stored console id above 0 that still resolves loads that console; a missing item or id of
	 * 0 or less goes through setConsoleBackground(0), which writes -1, so e.g. a deleted console 5
	 * is not looked up again on the next start.
	 */
	private void applyConsoleLayout() {
		int consoleId = config.getConsoleWallpaper();
		if (consoleId > 0) {
			ConsoleItem consoleItem = new ConsoleItem().getById(consoleId);

			if (consoleItem != null) {
				replaceConsoleItem(consoleItem);
			} else {
				setConsoleBackground(0);
			}
		} else {
			setConsoleBackground(0);
		}

		// Directions are 0 left, 1 right, 2 top, 3 bottom, in dp; padding goes to the recycler
		// view and margin to the console style placeholder. Each call keeps the other sides, so
		// the call order does not change the result.
		setPadding(config.getConsolePadding(2), 2);
		setPadding(config.getConsolePadding(0), 0);
		setPadding(config.getConsolePadding(3), 3);
		setPadding(config.getConsolePadding(1), 1);

		setMargin(config.getConsoleMargin(2), 2);
		setMargin(config.getConsoleMargin(0), 0);
		setMargin(config.getConsoleMargin(3), 3);
		setMargin(config.getConsoleMargin(1), 1);
	}

	/**
	 * Nested scrolling is turned off so the RecyclerView's own flings reach this listener.
	 */
	private void setupFlingListener(){
		RecyclerView recyclerView = findViewById(R.id.recyclerView);

		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {

			@Override
			public boolean onFling(int velocityX, int velocityY) {
				logDebug("fling: " + velocityY);
				// With gestures enabled, a vertical fling faster than 7500 opens the input method
				// and one below -7500 dismisses the console; returning false leaves the
				// RecyclerView to perform its normal fling as well.
				if (velocityY > 7500){
					if (config.isGesture()){
						showInputMethod();
					}

				}else if (velocityY < -7500){
					if (config.isGesture()){
						dismissConsole();
					}
				}

				return false;
			}
		});
	}

	/**
	 * On a restart after a lock, only the granted state is shown and the UI unlocked; on the first
	 * start the saved widget is restored and, 200 ms after the display is marked started, the init
	 * script is typed and finishStartup runs when typing ends.
	 */
	private void startSession(){

		if (started) {
			lockDialog.showGranted();
			unlockUi();
		} else {
			if (!config.getPassword().isEmpty()){
				lockDialog.showGranted();
			}

			// The widget id is -1 after the user closes the widget; replaceWidgetItem empties the
			// container for a null item.
			int widgetId = config.getWidgetId();
			WidgetItem widgetItem = new WidgetItem().getById(widgetId);
			replaceWidgetItem(widgetItem);

			//start session
			ArisLauncher.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					displayView.setStarted(true);

					runDelayed(new Runnable() {
						@Override
						public void run() {
							String preScript = config.getInitText();

							// In the init text, "//" becomes a line break and "#ver" the version
							// name, e.g. "Hi//v#ver" types "Hi", then a new line, then "v" and the
							// version; the result is wrapped in a PRI headed "admin.ss.init".
							preScript = preScript.replaceAll("//", "\n");
							preScript = preScript.replaceAll("#ver", Methods.getVersionName());

							String instruction = new PRI("admin.ss.init", preScript).toString();

							input(instruction, new OnTypingFinishCallback() {
								@Override
								public void onTypingFinished() {
									finishStartup();
								}
							}, new TypingOption(), null);
						}
					}, 200);
				}
			});
		}
	}

	/**
	 * started is set before unlocking so any later startSession takes the short path; the
	 * indicator is reset to the user name and the cursor ticker starts only when enabled.
	 */
	private void finishStartup() {

		started = true;
		unlockUi();
		setOnConnectionListener(this);
		setIndicator(null);

		if (config.isCursorEnabled()){
			ticker.start();
		}
		if (deskMenu != null){
			deskMenu.onStarted();
		}

		updateHelper.runOlderUpgrades();
		// When the guide is shown, the version is only recorded, so its update log is never shown,
		// and the pipe manager and keyboard are left for later; otherwise the update log check,
		// pipe manager start and keyboard follow.
		if (!guidance.tryShowGuide()) {
			checkVersionUpdate();

			getPipeManager().start();
			showInputMethod();

		}else {
			recordVersion();
		}
	}

	/**
	 * The first-time key is "version:" plus the version code, e.g. "version:57"; it is marked done
	 * before the dialog opens, so each version's log appears at most once.
	 */
	private void checkVersionUpdate(){
		String verCode = "" + new SystemInfo(this).getVersionCode();

		if (config.isFirstTime("version:" + verCode)) {
			config.markFirstTimeDone("version:" + verCode);
			new UpdateDialog().showUpdateLog(this, verCode);
		}
	}

	/**
	 * Marks the same key checkVersionUpdate uses, so a version first opened with the guide never
	 * shows its update log.
	 */
	private void recordVersion(){
		String verCode = "" + new SystemInfo(this).getVersionCode();

		config.markFirstTimeDone("version:" + verCode);
	}

	/**
	 * Hides the status bar (on Lollipop and later) and the keyboard; bound to a fast
	 * downward-velocity fling in setupFlingListener.
	 */
	private void dismissConsole(){
		hideStatusBar();

	
		ioHelper.hideKeyboard();
	}

	/**
	 * The console-out prefix with each "$t" replaced by the current time; buildPipeTrail puts it
	 * before the first pipe of a trail.
	 */
	private String buildExecutingText(){
		return replaceTimeToken(executingPrefix);
	}

	/**
	 * Below Lollipop nothing changes; with the in-app keyboard the window FLAG_FULLSCREEN is also
	 * set, other IO helpers get only the decor view flag.
	 */
	private void hideStatusBar() {
		logDebug("hideStatusBar");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (ioHelper instanceof KeyboardIOHelper){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * setSystemUiVisibility replaces the whole flag set, so this also undoes the fullscreen flag
	 * set by hideStatusBar, leaving an immersive layout under a transparent status bar.
	 */
	private void setTransparentStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * The desk menu is made transparent so the system wallpaper drawn as the window background
	 * shows through, and the wallpaper placeholder is emptied so no live wallpaper covers it.
	 */
	private void applyWallpaperBackground(){
		Drawable wallpaper = WallpaperManager.getInstance(getApplicationContext()).getDrawable();

		getWindow().setBackgroundDrawable(wallpaper);

		if (deskMenu != null){
			deskMenu.setBackgroundColor(Color.TRANSPARENT);
		}

		FrameLayout frameLayout = findViewById(R.id.wallpaper_place_holder);
		frameLayout.removeAllViews();
	}

	private void checkUpdates(){
		UpdateChecker.checkForUpdate(this);
	}

	/**
	 * Clears locked, unlocks the desk menu and fires the listener stored by lock().
	 */
	private void unlockUi(){
		locked = false;

		if (deskMenu != null){
			deskMenu.setUnlocked(true);
		}

		if (unlockListener != null){
			unlockListener.onUnlocked();
		}
	}

	/**
	 * Needs lockDialog, which initialize creates; the desk menu is locked after the dialog shows.
	 */
	private void lockUi(){
		locked = true;

		lockDialog.showLocked();
	
		if (deskMenu != null){
			deskMenu.setUnlocked(false);
		}
	}

	private void refreshLayout(){
		displayView.scrollToBottom();
	}

	/**
	 * A null item gives a null view, which loadLiveWallpaper skips.
	 */
	private View createDownloadableView(Downloadable downloadable){
		if (downloadable == null){
			return null;
		}

		return GeneralViewLoader.Companion.createView(this, downloadable);
	}

	/**
	 * Every "$t" in content is replaced by TimeUtil.getTimeWithSecond(); text without it is
	 * returned unchanged.
	 */
	private String replaceTimeToken(String content){
		return content.replace("$t", TimeUtil.getTimeWithSecond());
	}

	/**
	 * The placeholder is emptied on every call and the editor's edit and close buttons are rebound
	 * each time; close writes -1 and calls back with null, which hides the close button.
	 */
	private void replaceConsoleView(View consoleStyleView){
		final FrameLayout placeHolder = findViewById(R.id.console_style_place_holder);
		placeHolder.removeAllViews();

		final View editable = findViewById(R.id.consoleEditable);
		editable.findViewById(R.id.editable_edit)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ConsolePicker().init(ArisLauncher.this);
						homeHelper.hideEditor();
					}
				});
		editable.findViewById(R.id.editable_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						config.setConsoleWallpaper(-1);
						replaceConsoleView(null);
						homeHelper.hideEditor();
					}
				});

		if (consoleStyleView == null){
			editable.findViewById(R.id.editable_close).setVisibility(View.GONE);
		}else {
			editable.findViewById(R.id.editable_close).setVisibility(View.VISIBLE);
			// A style view may implement several of these interfaces; each one it implements gets
			// the base text color and size, the background color or this console.
			if (consoleStyleView instanceof ILiveWallpaper.IText){
				ILiveWallpaper.IText text = (ILiveWallpaper.IText) consoleStyleView;
				text.setTextColor(config.getBaseTextColor());
				text.setTextSize(config.getTextSize());
			}
			if (consoleStyleView instanceof ILiveWallpaper.IBackground){
				ILiveWallpaper.IBackground background = (ILiveWallpaper.IBackground) consoleStyleView;
				background.setColor(config.getBackgroundColor());
			}
			if (consoleStyleView instanceof ILiveWallpaper.IConsole){
				ILiveWallpaper.IConsole console = (ILiveWallpaper.IConsole) consoleStyleView;
				console.setConsole(this);
			}

			placeHolder.addView(consoleStyleView);
		}
	}

	/**
	 * Logs an "execute" event with the pipe id and a "preEmpty" value such as "42-true";
	 * getPrevious() must not be null.
	 */
	private void trackExecution(Pipe pipe){
		Map<String, String> props = new HashMap<>();
		props.put("id", pipe.getId() + "");
		props.put("preEmpty", pipe.getId() + "-" + pipe.getPrevious().isEmpty());
		Analystics.logEvent(this, "execute", props);
	}

	/**
	 * Needs a non-null deskMenu, since its container id is read; if that container is not in the
	 * layout nothing is shown. The widget is created with this activity as context and console,
	 * its view taken, and it is resumed before the view is added.
	 */
	private void addWidgetView(final ArisWidget arisWidget){

		logDebug("addWidget: " + (arisWidget == null));

		ViewGroup viewGroup = findViewById(deskMenu.getWidgetContainerId());
		if (viewGroup != null){
			viewGroup.removeAllViews();

			if (arisWidget != null){
				arisWidget.onCreate(this, this);
				View view = arisWidget.getView(viewGroup, "");
				arisWidget.onResume();

				// A long press highlights the widget area and shows its editor; close forgets the
				// widget, edit opens its settings or the widget picker, and a tap on the container
				// just dismisses; returning true consumes the press.
				viewGroup.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						final View layout = findViewById(R.id.widgetLayout);
						layout.setBackgroundColor(Color.parseColor("#22FFFFFF"));

						final View editable = findViewById(deskMenu.getWidgetEditorId());
						editable.setVisibility(View.VISIBLE);

						// Shared by close, edit and the container tap: it undoes the highlight,
						// hides the editor and drops the container's click listener.
						final Runnable dismiss = new Runnable() {
							@Override
							public void run() {
								layout.setBackgroundColor(Color.TRANSPARENT);
								editable.setVisibility(View.GONE);
								viewGroup.setOnClickListener(null);
							}
						};

						editable.findViewById(R.id.editable_close)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										config.setWidgetId(-1);
										replaceWidgetItem(null);
										dismiss.run();
									}
								});

						editable.findViewById(R.id.editable_edit)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View editView) {

										// Configurable widgets get a settings fragment in
										// widget_config_place_holder that forwards each changed
										// item to the widget; others open the widget picker.
										if (arisWidget instanceof Configurable){
											final ArisWidgetConfigFragment fragment = ArisWidgetConfigFragment.Companion.newInstance(
													((Configurable) arisWidget)
											);
											getSupportFragmentManager().beginTransaction().replace(R.id.widget_config_place_holder,
													fragment).commit();
											fragment.setOnConfigChangeCallback(new ArisWidgetConfigFragment.OnConfigChangeCallback() {
												@Override
												public void onConfigChanged(ConfigItem item) {
													((Configurable) arisWidget)
															.onConfigChanged(item);
												}
											});
										}else {
											new ArisWidgetPicker().init(ArisLauncher.this);
										}

										dismiss.run();
									}
								});

						viewGroup.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismiss.run();
							}
						});

						return true; 
					}
				});

				viewGroup.addView(view);
			}
		}

	}

	/**
	 * The loader loads the item before creating its view; views that implement IResourceStub get
	 * the loader as their resource source.
	 */
	private void replaceConsoleItem(ConsoleItem consoleItem){


		logDebug("replaceConsole");

		if (consoleItem == null){
			logDebug("replaceConsole null");
			replaceConsoleView(null);
		}else {
			ConsoleViewLoader consoleViewLoader = new ConsoleViewLoader(this, consoleItem);
			consoleViewLoader.load();
			View consoleStyleView = consoleViewLoader.createView();

			logDebug("replaceConsole view = " + (consoleStyleView == null));

			if (consoleStyleView instanceof IResourceStub){
				((IResourceStub) consoleStyleView).setResource(consoleViewLoader);
			}

			replaceConsoleView(consoleStyleView);
		}
	}

	/**
	 * The widget shown before is destroyed; a null item empties the container and leaves none.
	 */
	private void replaceWidgetItem(WidgetItem widgetItem){

		if (currentWidget != null){
			currentWidget.onDestroy();
		}
		if (widgetItem != null){
			logDebug("addWidget: " + widgetItem.name + ", " + widgetItem.pkg);
			// The provider looks widgets up by the PRI built from the item's package with empty
			// content.
			currentWidget = widgetsProvider.getWidget(
					new PRI(widgetItem.pkg, "").toString()
			);
			addWidgetView(currentWidget);
		}else {
			logDebug("addWidget: null");
			currentWidget = null;
			ViewGroup viewGroup = findViewById(deskMenu.getWidgetContainerId());
			if (viewGroup != null) {
				viewGroup.removeAllViews();
			}
		}
	}

	/**
	 * In instant mode a mismatch returns false quietly while typing goes on; in line mode a
	 * mismatch prints a failure, shows the denied state and prompts again, so the caller only acts
	 * on true.
	 */
	private boolean authenticate(String enteredPwd, boolean pwdImmediately){

		String pwd = config.getPassword();
		if (pwdImmediately){
			if (pwd.equals(enteredPwd)){
				input("Authentication succeeded. ");
				return true;
			}
		}else {
			if (pwd.equals(enteredPwd)){
				input("Authentication succeeded. ");
				return true;
			}else{
				input("Authentication failed. Please try again. ");
				lockDialog.showDenied();
				promptPassword();
			}
		}

		return false;
	}

	/**
	 * Empty when the pipe is null, its executable is "$#clear", or the executing template is
	 * empty. Otherwise it recurses back through previous pipes, e.g. with template "$s" and prefix
	 * "> ", pipe B after A gives "> A -> B".
	 */
	private String buildPipeTrail(Pipe pipe){
		if (pipe == null){
			return "";
		}else{
			if ("$#clear".equals(pipe.getExecutable())){
		
				return "";
			} if (executingString.isEmpty()) {
				return "";
			}

			Pipe pre = pipe.getPrevious().get();
			if (pre != null){
				if (executingString.isEmpty()){
					return "";
				}else {
					return buildPipeTrail(pre) + " -> " + formatExecutable(pipe);
				}
			}else {
				if (executingString.isEmpty()){
					return "";
				}else {
					return buildExecutingText() + formatExecutable(pipe);
				}
			}
		}
	}

	private void logDebug(String log){
		Log.d("ArisLauncher", log);
	}

	/**
	 * Only the first token found in the order $s, $t, $p, $c, $n is replaced. $p takes the first
	 * comma-separated part of the executable, $c the second or the whole executable when there is
	 * no comma, e.g. "app,com.x" with "run $c" gives "run com.x"; no token returns the template as
	 * is.
	 */
	private String formatExecutable(Pipe pipe){
		String executable = pipe.getExecutable();
		String replace = executable;
		if (executingString.contains("$s")) {
			replace = executingString.replace("$s", replace);
		}else if (executingString.contains("$t")){
			replace = executingString.replace("$t", TimeUtil.getTimeWithSecond());
		}else {
			String[] nodes = executable.split(",");
			if (executingString.contains("$p")){
				replace = executingString.replace("$p", nodes[0]);
			}else if (executingString.contains("$c")){
				if (nodes.length > 1){
					replace = executingString.replace("$c", nodes[1]);
				}else {
					replace = executingString.replace("$c", executable);
				}
			}else if (executingString.contains("$n")){
				replace = executingString.replace("$n", pipe.getDisplayName());
			}else {
				replace = executingString;
			}
		}

		return replace;
	}

	/**
	 * The status bar is hidden only for the in-app keyboard with the hide setting on; every other
	 * case gets the transparent bar. Called from createIOHelper and on each showInputMethod.
	 */
	private void applyStatusBarMode(boolean isCustomKeyboard){
		if (isCustomKeyboard && config.isStatusBarHidden()){
			hideStatusBar();
		}else {
			setTransparentStatusBar();
		}
	}

	/**
	 * 0 forgets the console and clears the placeholder; 1 is a corner view, 2 a boundary view, 3 a
	 * dim view and any other positive value a boundary view; negative values change nothing.
	 */
	private void setConsoleBackground(int style){
		if (style == 0){
			config.setConsoleWallpaper(-1);
			replaceConsoleView(null);
		}else if (style > 0){
			View view;
			if (style == 1) {
				view = new CornerView(this, null);
			}else if (style == 2) {
				view = new BoundaryView(this, null);
			}else if (style == 3){
				view = new DimView(this);
			}else {
				view = new BoundaryView(this, null);
			}

			replaceConsoleView(view);
		}
	}

	/**
	 * Clears the placeholder for the given type and loads the stored item by id. An id of 0 or
	 * less leaves it empty. Live wallpapers are started and kept in liveWallpapers so that onPause
	 * and onResume can stop and start them; the one cleared from the placeholder is stopped and
	 * dropped.
	 */
	private void loadLiveWallpaper(int type){

		// The wallpaper type also reapplies the WallpaperImpl background and uses the wallpaper
		// placeholder and applied id; every other type uses the console background placeholder and
		// console id.
		if (type == LiveWallpaperItem.TYPE_WALLPAPER){
			wallpaperImpl.applyBackground();
		}
		int placeHolderId = type == LiveWallpaperItem.TYPE_WALLPAPER ?
				R.id.wallpaper_place_holder : R.id.console_background_place_holder;
		FrameLayout placeholder = findViewById(placeHolderId);
		// Only children found in liveWallpapers are stopped and dropped from it; every child is
		// then removed from the placeholder.
		for (int i = 0; i < placeholder.getChildCount(); i++){
			if (liveWallpapers.remove(placeholder.getChildAt(i))){
				((ILiveWallpaper) placeholder.getChildAt(i)).stop();
			}
		}
		placeholder.removeAllViews();

		int id = type == LiveWallpaperItem.TYPE_WALLPAPER ?
				config.getAppliedLwId() : config.getConsoleLwId();

		if (id > 0){
			// executeSingle gives null when no row has that cId, which leaves the placeholder
			// empty.
			LiveWallpaperItem wallpaperItem = new Select().from(LiveWallpaperItem.class).where("cId = " + id)
					.executeSingle();
			if (wallpaperItem != null){
				View view = this.createDownloadableView(wallpaperItem);
				if (view != null){
					// Text-capable views get the base color and size before being attached.
					if (view instanceof ILiveWallpaper.IText){
						ILiveWallpaper.IText textView = (ILiveWallpaper.IText) view;
						textView.setTextColor(config.getBaseTextColor());
						textView.setTextSize(config.getTextSize());
					}
					placeholder.addView(view);
					// Only ILiveWallpaper views are started and tracked, so onPause and onResume
					// reach them; other views stay as static content.
					if (view instanceof ILiveWallpaper){
						ILiveWallpaper liveWallpaper = (ILiveWallpaper) view;
						liveWallpaper.start();
						liveWallpapers.add(liveWallpaper);
					}
				}
			}
		}
	}

	@Override
	protected AbsDeskMenu createDeskMenu(boolean isFolderEnabled, boolean isDrawerEnabled) {
		// Folder and drawer give DrawerFolderMenu, folder alone StaticFolderMenu; without folders
		// the drawer flag is ignored and NoDrawerMenu is used.
		if (isFolderEnabled){
			return isDrawerEnabled ? new DrawerFolderMenu(this, getPipeManager()) :
					new StaticFolderMenu(this, getPipeManager());
		}else {
			return new NoDrawerMenu(this, getPipeManager());
		}
	}

	//////////Public//////////

	public void setOnConnectionListener(OnConnectionListener listener){
		ioHelper.setOnConnectionListener(listener);
	}

	/**
	 * Whatever is typed is saved, even an empty line: empty clears the password and skips the
	 * action, and a non-empty one runs the action or, without one, prints a confirmation. lock()
	 * passes an action that locks right after a password is set.
	 */
	public void promptNewPassword(final Runnable action){
		input(getString(R.string.config_new_pwd), new OnTypingFinishCallback() {
			@Override
			public void onTypingFinished() {
				waitForPasswordInput(new SingleLineInputCallback() {
					@Override
					public void onUserInput(String pwd) {
						config.setPassword(pwd);

						if (pwd.isEmpty()){
							input(getString(R.string.config_pwd_clear));
						}else{
							if(action != null){
								action.run();
							}else {
								input(getString(R.string.config_pwd_set));
							}
						}
					}
				}, false);
			}
		}, new TypingOption(), null);
	}

	////////////Feed//////////////

	@Override
	public void onFeedReceived(final String title, final String content, final String requestIntent, PendingIntent pendingIntent) {
		// Only when the pipe manager exists and the pipe found by the request script has id 2; its
		// pending intent is stored on the pipe and the title and content go as JSON in a PRI
		// headed "com.ss.feed" to that pipe.
		if (pipeManager != null){

			Pipe feedPipe = pipeManager.getPipeByScript(requestIntent);
			if (feedPipe != null && feedPipe.getId() == 2){
				feedPipe.pendingIntent = pendingIntent;
				FeedItem feedItem = new FeedItem();
				feedItem.title = title;
				feedItem.content = content;
				PRI pri = new PRI("com.ss.feed", JsonUtil.toJson(feedItem));
				display(pri.toString(), feedPipe);
			}
		}
	}

	/**
	 * A notification from the listener, while the feed is enabled.
	 */
	@Subscribe
	public void onNotificationEvent(NotificationEvent event){
		// The event's subtitle serves as the script used to find the feed pipe.
		onFeedReceived(event.title, event.content, event.subtitle, event.pendingIntent);
	}

	/////////AdvanceConsole//////////

	@Override
	public void addInputCallback(InputCallback callback) {
		consoleHelper.addInputCallback(callback);
	}

	/**
	 * Returns the view of the first desk menu pipe whose own id, or the id of the PRI parsed from
	 * its executable, matches; null without a desk menu or a match.
	 */
	View findPipeView(int id){
		if (deskMenu != null){
			for (Pipe pipe: deskMenu.getPipes()){

				if (pipe.getId() == id){
					return deskMenu.getPipeView(pipe);
				}

				PRI pri = PRI.parse(pipe.getExecutable());

				if (pri != null && pri.getId() == id){
					return deskMenu.getPipeView(pipe);
				}
			}
		}

		return null;
	}

	@Override
	public void clear() {
		// Clears results, marks the display not started, clears IO and resets the indicator to the
		// user name.
		resultView.clear();

		displayView.setStarted(false);
		ioHelper.clear();

		setIndicator(null);
	}

	@Override
	public void display(View view) {

	}

	@Override
	public void displayResult(Collection<Pipe> pipes, Instruction input, int mode) {
		// Guidance hears only about instructions that produced at least one result; the display
		// effect runs for every call.
		super.displayResult(pipes, input, mode);
		resultEffect.showResults(this, pipes);

		if (pipes != null && pipes.size() > 0){
			guidance.onInstruction(input);
		}
	}

	/////////IConsole//////////

	@Override
	public TextView getDisplayTextView() {
		return inputDisplay;
	}

	@Override
	public int getInputType() {
		return inputField.getInputType();
	}

	//////////IText////////////

	@Override
	public Typeface getTypeface() {
		return typeface;
	}

	@Override
	public void input(String json, OnTypingFinishCallback finishListener, TypingOption option,
					  OnTextClickListener clickListener){

		// With a finish callback the text goes through unchanged. Without one, text that is not a
		// PRI or is a PRI headed http or https gets the system output prefix with "$t" expanded,
		// e.g. prefix "$t> " and "Done" type the time, "> " and "Done".
		if (finishListener == null){
			PRI pri = PRI.parse(json);

			if (pri == null || "http".equals(pri.head) || "https".equals(pri.head)){
				super.input(replaceTimeToken(httpPrefix) + json, null, option, clickListener);
			}else {
				super.input(json, finishListener, option, clickListener);
			}
		}else {
			super.input(json, finishListener, option, clickListener);
		}
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	protected IDisplayView createDisplayView() {
		return new ZView();
	}

	@Override
	protected IResultView createResultView() {
		IResultView resultView;
		// The advanced setting gives AdvanceResultView; otherwise a ConfigurableResultView gets
		// the stored text view item when it still exists. onResultViewApply only reaches the
		// configurable one.
		if (config.isImsoCool()){
			resultView = new AdvanceResultView();
		}else{
			ConfigurableResultView configurableResultView = new ConfigurableResultView();

			//Load result text view
			int resultViewId = config.getResultView();
			ResultTextViewItem viewItem = new ResultTextViewItem().getById(resultViewId);
			if (viewItem != null){
				configurableResultView.setTextViewItem(viewItem);
			}

			resultView = configurableResultView;
		}
		return resultView;
	}

	@Override
	protected IOHelper createIOHelper() {
		// An input method setting of 0 uses the system input method; any other value uses the
		// in-app KeyboardIOHelper.
		boolean useInputMethod = config.getInputMethod() == 0;
		IOHelper ioHelper = useInputMethod ? new InputMethodIOHelper() : new KeyboardIOHelper();
		if (ioHelper instanceof IOHelper.Configurable){
			IOHelper.Configurable configurable = (IOHelper.Configurable) ioHelper;
			String theme = config.getKeyboardTheme();
			if (!theme.isEmpty()){
				// The theme is found by the cName column; its file under GlobalDefs.BASE_DIR is
				// used only if load() succeeds, otherwise the keyboard keeps its default theme.
				KeyboardItem keyboardItem = new Select().from(KeyboardItem.class).where("cName = ?", theme)
						.executeSingle();
				if (keyboardItem != null){
					KeyboardThemeLoader loader = new KeyboardThemeLoader(getResources(), GlobalDefs.BASE_DIR + keyboardItem.getFileName());
					if (loader.load()){
						configurable.setThemeLoader(loader);
					}
				}
			}

		}
		// Applied from the helper being built, using its isCustomKeyboard result.
		applyStatusBarMode(ioHelper.isCustomKeyboard());

		return ioHelper;
	}

	/////////IWallpaper//////////

	@Override
	public void loadWallpaper(String path, final OnWallpaperLoadedListener listener) {
		wallpaperImpl.loadWallpaper(path, listener);
	}

	///////ILock///////////

	@Override
	public boolean lock(OnUnlockedListener unlockedListener) {
		return lock(unlockedListener, null);
	}

	@Override
	public boolean lock(final OnUnlockedListener unlockedListener, final LockedAfterPwdCallback lockedAfterPwdCallback) {
		// With no password set, the user is asked for one, the lock is retried with the same
		// listener once a non-empty one is saved, and false is returned because nothing is locked
		// yet. Otherwise the listener is stored, the UI locked and the password prompted after the
		// locked message is typed.
		String pwd = config.getPassword();

		if (pwd.isEmpty()){
			input(getString(R.string.pwd_not_set));
			
			promptNewPassword(new Runnable() {
				@Override
				public void run() {
					lock(unlockedListener, null);
					if (lockedAfterPwdCallback != null){
						lockedAfterPwdCallback.onLockedAfterPwdCallback();
					}
				}
			});

			return false;
		}else{
			unlockListener = unlockedListener;
			lockUi();

			inputWithCallback(getString(R.string.locked),
					new OnTypingFinishCallback() {
						@Override
						public void onTypingFinished() {
							promptPassword();
						}
					}
			);

			return true;
		}
	}

	@Override
	public void lockOnScreenOff() {
		// With base pipe 2033 present and lockWhenOff set to 2, that pipe's default pipe runs
		// instead; otherwise the built-in lock runs, which asks for a new password if none is set.
		BasePipe basePipe = getPipeManager().getBasePipeById(2033);
		if (basePipe != null){
			if (config.getLockWhenOff() == 2){
				Pipe lockPipe = basePipe.getDefaultPipe();
				lockPipe.startExecution();
				return;
			}
		}

		lock(null);
	}

	@Override
	protected IPipesLoader createPipesLoader() {
		return new PipesLoader();
	}

	/**
	 * wallpaperImpl, lockDialog and guidance are made before initViews because restoring
	 * backgrounds, locking and startup use them; newer upgrades run before views read config, and
	 * the executing templates are loaded before any trail is built.
	 */
	@Override
	protected boolean initialize() {
		wallpaperImpl = new WallpaperImpl(this, this, config);
		lockDialog = new LockDialog(this, findViewById(R.id.lock_view));

		updateHelper = new UpdateHelper(this, config, getPipeManager());
		updateHelper.runNewerUpgrades();

		guidance = new Guidance(this);
		reloadExecutingString();
		initViews();
		registerWallpaperReceiver();
		setupLockHelper();

		return true;
	}

	@Override
	public boolean needLock() {
		// True only when lockEnabled is on and the UI is not already locked.
		return !locked && lockEnabled;
	}

	@Override
	public void notify(Pipe pipe) {
		displayView.runPipe(pipe);
	}

	@Override
	public void notifyByName(String name) {
		// Refreshes the base pipe of the pipe found by name or id; unknown names and pipes without
		// a base pipe are ignored.
		Pipe pipe = getPipeManager().getPipeByNameOrId(name);
		if (pipe != null){
			BasePipe basePipe = pipe.getBasePipe();
			if (basePipe != null){
				basePipe.refresh();
			}
		}
	}


	@Override
	protected void setContentLayout() {
		setContentView(R.layout.launcher_v);
	}

	@Subscribe
	public void onApplyFontEvent(ApplyFontEvent applyFontEvent){
		applyFont();
	}

	@Subscribe
	public void onApplyWallpaper(ApplyWallpaperEvent event){
		// A null or live item reloads the placeholder for the event type from the stored id; a
		// static item loads its preview through WallpaperImpl.
		if (event.item == null || event.item.isLive()){
			loadLiveWallpaper(event.type);
		}else {
			loadWallpaper(event.item.preview, new OnWallpaperLoadedListener() {
				@Override
				public void onWallpaperLoadedListener() {

			
				}
			});
		}
	}

	@Subscribe
	public void onConsoleApplied(ConsoleApplyEvent event) {
		replaceConsoleItem(
				event.getConsoleItem()
		);


		// The padding and margin hint appears only on the first console applied, tracked by a
		// first-time key.
		if (config.isFirstTime("set_console_background")){
			config.markFirstTimeDone("set_console_background");
			display("<font color='#d34c2e'>Hint: Long tap here to set padding and margin</font>");
		}
	}

	@Subscribe
	public void onConsoleBackgroundChangeEvent(OnConsoleBackgroundChangeEvent event){
		setConsoleBackground(event.getConsoleStyle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		// After super.onCreate returns, the current typeface is pushed to a configurable IO helper
		// and the ticker mode is read from config.
		if (ioHelper instanceof IOHelper.Configurable){
			((IOHelper.Configurable) ioHelper).setTypeface(typeface);
		}

		ticker.setMode(config.getTickerMode());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Lock helper and widget teardown sit in a try so a failure there is printed and the
		// display, receiver and pipe manager are still torn down.
		try{
			if (lockHelper != null){
				lockHelper.unregister(this);
			}

			if (currentWidget != null){
				currentWidget.onDestroy();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		displayView.destroy();
		// unregisterReceiver throws IllegalArgumentException if the receiver was never registered
		// by initialize.
		unregisterReceiver(wallpaperReceiver);

		pipeManager.destroy();
	}

	@Override
	public void onEnter(Pipe pipe) {

		// The trail is printed only when non-empty and before the base class runs the pipe.
		if (!buildPipeTrail(pipe).isEmpty()){
			display(buildPipeTrail(pipe));
		}

		guidance.dismiss();

		super.onEnter(pipe);

		// Except for pipe id 11, the pipe manager is started again 200 ms after each entry; only
		// non-null pipes are tracked.
		if (pipe == null || pipe.getId() != 11) {
			runDelayed(new Runnable() {
				@Override
				public void run() {
					getPipeManager().start();
				}
			}, 200);
		}

		if (pipe != null){
			trackExecution(pipe);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is handled in order: close a desk menu panel, close an editor, interrupt a
				// running pipe, then hide the in-app keyboard or clear the input when the back key
				// setting allows.
				if (deskMenu != null && deskMenu.handleBack()) {
					return true;
				} else if (homeHelper.hideEditor()){
					return true;
				} else if (executing) {
					intercept();
					consoleHelper.onIntercept();
				} else {
					if (ioHelper instanceof KeyboardIOHelper){
						KeyboardIOHelper keyboardIOHelper = (KeyboardIOHelper) ioHelper;
						if (keyboardIOHelper.isKeyboardVisible()){
							ioHelper.hideKeyboard();
						}else if (config.isBackKeyEnabled()){
							consoleHelper.clearInput();
						}
					}else{
						if (config.isBackKeyEnabled()){
							consoleHelper.clearInput();
						}
					}
				}

				// Back is always consumed, so the activity is never finished by it; the status bar
				// is hidden again when the setting asks.
				if (config.isStatusBarHidden()){
					hideStatusBar();
				}

				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		logDebug("onPause");

		// Mirrors onResume: live wallpapers, widget, analytics, cursor ticker, pipe manager and IO
		// helper are all paused here.
		for (ILiveWallpaper wallpaper:liveWallpapers){
			wallpaper.stop();
		}

		if (currentWidget != null){
			currentWidget.onPause();
		}
		Analystics.onPause(this);

		stopTicking();
		getPipeManager().onPause();

		ioHelper.onPause();
	}

	/**
	 * Leaving the settings: the home screen is made again, so it reads every setting anew.
	 */
	@Subscribe
	public void onConfigChange(ConfigChangeEvent event){
		onRestartEvent(new RestartEvent());
	}

	@Subscribe
	public void onRestartEvent(RestartEvent restartEvent){
		// Starts the launcher again by the "com.ss.aris.start" action and finishes this instance,
		// so the new one rebuilds its views, helpers and effects from current config.
		Intent intent = new Intent("com.ss.aris.start");
		startActivity(intent);
		finish();
	}

	// the config pipe's "o" changes the keyboard; the new one is made on the next start
	@Subscribe
	public void onKeyboardChanged(KeyboardChangeEvent event){
		onRestartEvent(new RestartEvent());
	}

	@Subscribe
	public void onResultViewApply(ResultViewApplyEvent event){
		// AdvanceResultView ignores the new item; only a ConfigurableResultView takes it.
		if (resultView instanceof ConfigurableResultView){
			ConfigurableResultView configurableResultView = (ConfigurableResultView) resultView;
			configurableResultView.setTextViewItem(event.getTextViewItem());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Analystics.onResume(this);

		for (ILiveWallpaper wallpaper:liveWallpapers){
			wallpaper.start();
		}

		if (currentWidget != null){
			currentWidget.onResume();
		}

		// The cursor ticker restarts only when enabled; the update check runs on every resume.
		if (config.isCursorEnabled()){
			startTicking();
		}
		getPipeManager().onResume();

		checkUpdates();

		logDebug("onResume");
	}

	@Override
	public void onScreenOff(Context context) {
		// Only with the "bringToFrontWhenLock" pref does turning the screen off send a HOME
		// intent, bringing the launcher forward.
		boolean bringToFront = config.getBooleanPref("bringToFrontWhenLock", false);
		if (bringToFront){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// the receiver's context is not an activity
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void onSelected(Pipe pipe) {

	}

	@Subscribe
	public void onWidgetApplied(WidgetApplyEvent widgetApplyEvent){
		replaceWidgetItem(widgetApplyEvent.getWidgetItem());
	}

	/**
	 * A widget downloaded from the store is loaded from its package, so that it can be applied.
	 */
	@Subscribe
	public void onWidgetDownloaded(WidgetDownloadEvent event){
		getWidgetsProvider().addWidget(event.getWidget());
	}


	@Override
	protected ViewGroup getSelectionsContainer() {
		return findViewById(R.id.selections);
	}
	@Override
	protected BaseWidgetsProvider getWidgetsProvider() {
		// Created on first call and reused afterwards.
		if (widgetsProvider == null){
			widgetsProvider = new WidgetProvider(this);
		}

		return widgetsProvider;
	}

	public void refreshHome() {
		homeHelper.showEditor();
	}

	@Override
	public void reloadExecutingString() {
		// The executing template formats each pipe in a trail; the console-out prefix goes before
		// a trail's first pipe and the system output prefix before plain or web text typed by
		// input(); a new value applies from the next trail or text.
		executingString = config.getExecuting();
		executingPrefix = config.getConsoleOut();
		httpPrefix = config.getSystemOutput();
	}

	@Override
	public void removeInputCallback(InputCallback callback) {
		consoleHelper.removeInputCallback(callback);
	}

	@Override
	public void replaceCurrentView(View v) {

	}

	@Override
	public void reshowTerminal() {

	}

	@Override
	protected void startUp() {
		// Without a password the session starts directly; otherwise the UI is locked and
		// startSession runs from promptPassword after a correct entry.
		if (config.getPassword().isEmpty()){
			startSession();
		}else{
			lock(new OnUnlockedListener() {
				@Override
				public void onUnlocked() {

				}
			});
		}
	}

	@Override
	public void scrollDown() {
		displayView.scrollToBottom();
	}

	@Override
	public void selectBackgroundColor(OnBackgroundColorSelectListener listener) {
		wallpaperImpl.selectBackgroundColor(listener);
	}

	@Override
	public void selectLiveWallpaper() {
		new LiveWallpaperPicker().open(this);
	}

	@Override
	public void selectTextColor(final ColorType colorType, final OnTextColorSelectListener listener) {

		int currentColor = config.getTextColor(colorType);

		// The picker opens on the current color; OK calls the listener first, then saves and
		// applies the color.
		ColorPickerDialogBuilder.with(this)
				.initialColor(currentColor)
				.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
				.density(12)
				.setPositiveButton(
						getString(R.string.ok),
						new ColorPickerClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors) {
								if (listener != null){
									listener.onTextColorSelected(lastSelectedColor);
								}

								setTextColor(colorType, lastSelectedColor);
							}
						})
				.build()
				.show();
	}

	@Override
	public void selectWallpaper() {
		wallpaperImpl.selectWallpaper();
	}

	@Override
	public void setBackgroundColor(int color) {
		wallpaperImpl.setBackgroundColor(color);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void setIndicator(String indicator) {
		// Given text is shown with a colon and is not tappable; without it the user name is shown
		// with a colon, and tapping edits, saves and redraws it; with no name the indicator is
		// blank.
		if (indicator != null && !indicator.isEmpty()){

			indicatorView.setText(indicator + ":");
			indicatorView.setOnClickListener(null);

		}else {
			String name = config.getUserEmail();
			if (name != null && !name.isEmpty()){
				indicatorView.setText(name + ":");
				indicatorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						EditableDialogHelper.showSingleLineEditDialog(
								ArisLauncher.this, R.string.config_msg_your_name,
								config.getUserEmail(), true,
								new EditableDialogHelper.OnEditListener() {
									@Override
									public void onTextEntered(String s) {
										config.setUserEmail(s);
										setIndicator(null);
									}
								});
					}
				});
			}else {
				indicatorView.setText("");
			}
		}
	}

	@Override
	public void setInputType(int types) {
		inputField.setInputType(types);
		// The cursor is moved to the end of the current text after the type changes.
		inputField.setSelection(inputField.getText().toString().length());
	}

	@Override
	public void setMargin(int size, int direction) {
		// Sizes are in dp, e.g. 8 at density 2 becomes 16 px; an unknown direction changes nothing
		// but the params are still reassigned.
		int margin = (int) DisplayUtil.dpToPx(this, size);
		View terminal = findViewById(R.id.console_style_place_holder);
		ViewGroup.MarginLayoutParams params =
				(ViewGroup.MarginLayoutParams) terminal.getLayoutParams();

		switch (direction){
			case 0:
				params.leftMargin = margin;
				break;

			case 1:
				params.rightMargin = margin;
				break;

			case 2:
				params.topMargin = margin;
				break;

			case 3:
				params.bottomMargin = margin;
				break;

			default:
				break;
		}
		terminal.setLayoutParams(params);
	}

	@Override
	public void setMargins(int size) {
		int margin = (int) DisplayUtil.dpToPx(this, size);
		View terminal = findViewById(R.id.recyclerView);
		ViewGroup.MarginLayoutParams params =
				(ViewGroup.MarginLayoutParams) terminal.getLayoutParams();
		params.setMargins(margin, margin, margin, margin);
		terminal.setLayoutParams(params);
	}

	@Override
	public void setPadding(int size) {
		// Unlike the per-side version, the size is used as pixels without dp conversion.
		View terminal = findViewById(R.id.recyclerView);
		terminal.setPadding(size, size, size, size);
	}

	@Override
	public void setPadding(int size, int direction) {
		// Keeps the other three sides' current padding and sets only the chosen one, in dp.
		int padding = (int) DisplayUtil.dpToPx(this, size);
		View terminal = findViewById(R.id.recyclerView);
		int paddingLeft = terminal.getPaddingLeft();
		int paddingRight = terminal.getPaddingRight();
		int paddingTop = terminal.getPaddingTop();
		int paddingBottom = terminal.getPaddingBottom();
		switch (direction){
			case 0:
				terminal.setPadding(padding, paddingTop, paddingRight, paddingBottom);
				break;

			case 1:
				terminal.setPadding(paddingLeft, paddingTop, padding, paddingBottom);
				break;

			case 2:
				terminal.setPadding(paddingLeft, padding, paddingRight, paddingBottom);
				break;

			case 3:
				terminal.setPadding(paddingLeft, paddingTop, paddingRight, padding);
				break;

			default:
				break;
		}
	}

	@Override
	public void setResultTypeface(Typeface resultTypeface) {
		resultView.setTypeface(resultTypeface);
	}

	@Override
	public void setTextColor(ColorType colorType, int color) {
		// The color is saved before being applied; BASE recolors the display, input echo, connect
		// button and keyboard keys, while APP, CONTACT and PIPE refresh the results; other types
		// are only saved.
		config.setTextColor(colorType, color);
		if (colorType == ColorType.BASE){
			displayView.setTextColor(color);
			inputDisplay.setTextColor(color);

			if (connectButton != null){
				connectButton.setTextColor(color);
			}

			if (ioHelper instanceof IOHelper.Configurable){
				((IOHelper.Configurable) ioHelper).setKeyStyle(config.getKeyboardBackground(), color, config.getKeyPressedColor());
			}
		}else if (colorType == ColorType.APP || colorType == ColorType.CONTACT || colorType == ColorType.PIPE){
			resultView.refresh();
		}
	}

	@Override
	public void setTextSize(float textSize) {
		// The indicator keeps its size; only the display and input echo change.
		displayView.setTextSize(textSize);
		inputDisplay.setTextSize(textSize);
	}

	@Override
	public void setTypeface(Typeface typeface) {
		// Unlike applyFont, the IO helper keeps its old typeface.
		this.typeface = typeface;
		displayView.setTypeface(typeface);
		inputDisplay.setTypeface(typeface);
		indicatorView.setTypeface(typeface);
	}

	@Override
	public void showInputMethod() {

		// The status bar mode and keyboard are applied on the next loop pass, and the input is
		// unhidden 200 ms later.
		runDelayed(new Runnable() {
			@Override
			public void run() {
				applyStatusBarMode(ioHelper.isCustomKeyboard());
				ioHelper.showKeyboard();
			}
		}, 0);

		runDelayed(new Runnable() {
			@Override
			public void run() {
				ioHelper.setInputHidden(false);
			}
		}, 200);

	}

	@Override
	public void startTicking() {
		ticker.start();
	}

	@Override
	public void stopTicking() {
		ticker.stop();
	}

	void promptPassword(){

		// Instant mode checks each text input event: a lone newline counts as an empty entry,
		// which fails quietly, and a match leaves password mode, drops the callback, resets and
		// clears the console and starts the session. Line mode relies on authenticate to retry
		// after a failure.
		if (config.getBooleanPref("pwd_instantly", false)){

			runDelayed(new Runnable() {
				@Override
				public void run() {
					showInputMethod();
				}
			}, 200);

			ioHelper.startPasswordInput();
			consoleHelper.setOnTextInputCallback(new ConsoleHelper.OnTextInputCallback() {
				@Override
				public void onTextInput(String input) {
					if (input.equals("\n")){
						authenticate("", true);
					}else{
						if (authenticate(input, true)){
							ioHelper.stopPasswordInput();
							consoleHelper.removeTextInputCallback();
							consoleHelper.reset();
							ioHelper.clear();
							startSession();
						}
					}
				}
			});
		}else{
			waitForPasswordInput(new SingleLineInputCallback() {
				@Override
				public void onUserInput(String input) {
					if (authenticate(input, false)){
						startSession();
					}
				}
			}, false);
		}
	}

	@Override
	protected TextView getInputDisplayView() {
		return inputDisplay;
	}

	public void collapseFolder(){
		// Only Slideable desk menus can collapse; instanceof is false for null as well.
		if (deskMenu != null && deskMenu instanceof Slideable){
			((Slideable) deskMenu).collapse();
		}
	}
}
