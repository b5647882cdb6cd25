/*
 * Builds a small status panel for the console that shows the time, battery, memory, Wi-Fi, storage
 * free/total and device model, and keeps parts of it current. onCreate must run before getView: it
 * opens the preferences that provideConfigurations reads, and getView takes the first four text
 * colors from them. onCreate also registers the battery and Wi-Fi broadcast receiver and starts an
 * interval task that refreshes the time on each run and memory on every twentieth run. The
 * receiver writes into the text views that getView creates, and onConfigChanged recolors those
 * same views by preference key. onDestroy unregisters the receiver.
 */
package com.talsavia.piping.ariswidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.view.ConfigItem;
import com.ss.aris.open.view.Configurable;
import com.ss.aris.open.widget.ArisWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BasicWidget extends ArisWidget implements Configurable
{
	private SharedPreferences prefs;

	/**
	 * Counts interval task runs since onCreate; only its remainder modulo 20 is used, to space out
	 * memory refreshes.
	 */
	private int tickCount = 0;
	/**
	 * These views are created in getView and stay null until then; the receiver checks the battery
	 * and Wi-Fi views for null before writing.
	 */
	private TextView timeText;
	private TextView batteryText;
	private TextView memoryText;
	private TextView wifiText;
	private TextView externalStorageText;
	private TextView internalStorageText;

	/**
	 * Converts dp to pixels; the added 0.5 makes the caller's int cast round to nearest, e.g. 3 dp
	 * at density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
	 */
	private float dpToPx(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return dp * scale + 0.5f;
	}

	/**
	 * Returns that percentage of total, truncated, then the total: formatPercent(40, 3800) gives
	 * 0.4 * 3800 = 1520, so "1520/3800".
	 */
	private String formatPercent(int percent, int total)
	{
		return (int)((percent / 100.0f) * total) + "/" + total;
	}

	/**
	 * One receiver handles both battery changes and Wi-Fi state changes; onDestroy unregisters
	 * this same instance.
	 */
	private void registerStatusReceiver()
	{
		// init receiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		context.registerReceiver(statusReceiver, filter);
	}

	/**
	 * Shared look for every line: 4 dp horizontal padding, the console's typeface when the console
	 * is a DeviceConsole with one set, and text size 11.
	 */
	private void styleTextView(TextView textView)
	{
		int hp = (int) dpToPx(context, 4);
		textView.setPadding(hp, 0, hp, 0);
		if (console instanceof DeviceConsole)
		{
			Typeface typeface = ((DeviceConsole) console).getTypeface();
			if (typeface != null)
			{
				textView.setTypeface(typeface);
			}
		}
		textView.setTextSize(11);
	}

	private void updateTime()
	{
		// Month-day and 24-hour time; no Locale is passed, so the default locale applies.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		String timeString = "TIME:   " + format.format(new Date());
		timeText.setText(timeString);
	}

	private void updateMemory()
	{
		memoryText.setText(getMemoryText());
	}

    /**
     * Reports memory in whole MB. On API 16 and later the available share becomes a whole percent
     * and goes back through formatPercent, so the shown figure can sit slightly below availMem:
     * 1530 of 3800 MB gives 40 percent and shows "1520/3800". Older releases lack totalMem, so
     * only available MB is shown. Without an ActivityManager the text is "Memory  NA ".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private String getMemoryText()
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		String memory;
		if (am != null)
		{
			am.getMemoryInfo(info);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				int total, available;
				// Both values divide bytes by 1024*1024 before the percent is taken.
				available = (int) (info.availMem / (1024 * 1024));
				total = (int) (info.totalMem / (1024 * 1024));

				int percent = (int) (available / (float) total * 100);

				memory = "Memory  " + formatPercent(percent, total);
			} else
			{
				memory = String.format(Locale.getDefault(), "Available %d MB", info.availMem / 0x100000L);
			}
		} else
		{
			memory = "Memory  NA ";
		}
		return memory;
	}

	/**
	 * Builds a signal-strength line only when the active network is Wi-Fi and a WifiManager
	 * exists; every other path returns the plain ON text. The RSSI is mapped onto 100 levels (0 to
	 * 99), so a level of 50 shows as "50/100".
	 */
	private String getWifiText()
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if (connManager != null)
		{
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
			{
				if (wifiManager != null)
				{

					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					int max = 100;
					int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), max);

					return "WIFI    " + formatPercent(strength, max);
				}
			}
		}

		return "WIFI    ON ";
	}

	/**
	 * Builds the panel from scratch and stores each line in the widget's fields, replacing earlier
	 * views. The first four colors are read from provideConfigurations by position, so its order
	 * (time, battery, memory, wifi) must match these indexes. Each value is an int kept as a
	 * decimal string. Battery and Wi-Fi lines stay empty until the receiver fills them; time and
	 * memory are filled at the end.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public View getView(ViewGroup parentView, String key)
    {
	    List<ConfigItem> configs = provideConfigurations();
		LinearLayout layout;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = 0;

		layout = new LinearLayout(context, null);
		int pd = (int) dpToPx(context, 2);
		layout.setPadding(0, (int) dpToPx(context, 10), 0, pd);
		layout.setOrientation(LinearLayout.VERTICAL);

		//time
		timeText = new TextView(context, null);
		timeText.setTextColor(Integer.parseInt(configs.get(0).value));
		styleTextView(timeText);
		layout.addView(timeText, params);
		// Tapping time opens date settings, battery opens power usage, Wi-Fi opens Wi-Fi settings;
		// the memory line has no action.
		timeText.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
			}
		});

		//battery
		batteryText = new TextView(context, null);
		batteryText.setTextColor(Integer.parseInt(configs.get(1).value));
		styleTextView(batteryText);
		layout.addView(batteryText, params);
		batteryText.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				context.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
			}
		});

		//memory
		memoryText = new TextView(context, null);
		memoryText.setTextColor(Integer.parseInt(configs.get(2).value));
		styleTextView(memoryText);
		layout.addView(memoryText, params);

		//wifi
		wifiText = new TextView(context, null);
		wifiText.setTextColor(Integer.parseInt(configs.get(3).value));
		styleTextView(wifiText);
		layout.addView(wifiText, params);
		wifiText.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		// Storage row with two equal-weight columns (width 0, weight 1) for external and internal
		// space.
		LinearLayout storageLinearLayout = new LinearLayout(context, null);
		storageLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		storageLinearLayout.setPadding(0, (int) dpToPx(context, 12), 0, 0);
		LinearLayout.LayoutParams storageParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		storageParams.weight = 1;
		int color;
		// Storage and device lines use the console's current display text color rather than a
		// preference, or a fixed color when the console is not a DeviceConsole.
		if (console instanceof DeviceConsole)
		{
			DeviceConsole deviceConsole = (DeviceConsole) console;
			color = deviceConsole.getDisplayTextView().getCurrentTextColor();
		} else
		{
			color = Color.parseColor("#53B535");
		}
		externalStorageText = new TextView(context, null);
		externalStorageText.setTextColor(color);
		// Storage figures are read once here as free/total, e.g. "EXT: 12GB/64GB", and the
		// interval task does not refresh them.
		externalStorageText.setText("EXT: " + StorageHelper.getExternalFreeSpace() + "/" + StorageHelper.getExternalTotalSpace());
		styleTextView(externalStorageText);
		storageLinearLayout.addView(externalStorageText, storageParams);
		internalStorageText = new TextView(context, null);
		internalStorageText.setText("INT: " + StorageHelper.getInternalFreeSpace() + "/" + StorageHelper.getInternalTotalSpace());
		internalStorageText.setTextColor(color);
		styleTextView(internalStorageText);
		storageLinearLayout.addView(internalStorageText, storageParams);
		layout.addView(storageLinearLayout, params);

		TextView deviceInfo = new TextView(context, null);
		deviceInfo.setTextColor(color);
		styleTextView(deviceInfo);
		deviceInfo.setText(Build.MODEL + ": Android" + Build.VERSION.RELEASE);
		layout.addView(deviceInfo, params);

		// Filled right away so these lines aren't blank until the first task run.
		updateTime();
		updateMemory();

		return layout;
	}

	/**
	 * Handles the broadcasts registered in registerStatusReceiver; a broadcast that arrives before
	 * getView has built the target view changes nothing.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
		private NetworkInfo getWifiNetworkInfo(Context context)
		{
			ConnectivityManager man = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return man.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}

		@Override
		public void onReceive(Context context, Intent intent)
        {
			String intentAction = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
			{

				intent.getIntExtra("status", -1);

				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// Level over scale as a whole percent, e.g. level 50 on scale 200 gives 25, shown
				// as "25/100".
				int batteryPercent = (int) ((level / (float) scale) * 100);

				if (batteryText != null)
				{
					batteryText.setText("Battery " + formatPercent(batteryPercent, 100));
				}

			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intentAction))
			{

				// A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so it reads
				// OFF; states outside the four cases read NA.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				String wifiText = "WIFI    ";

				switch (wifiState)
				{
					case WifiManager.WIFI_STATE_DISABLING:
					case WifiManager.WIFI_STATE_DISABLED:
						wifiText += "OFF";
						break;
					case WifiManager.WIFI_STATE_ENABLING:
					case WifiManager.WIFI_STATE_ENABLED:
						wifiText += "ON ";
						break;
					default:
						wifiText += "NA ";
						break;
				}

				// When the Wi-Fi network is connected, the state text is replaced by getWifiText's
				// signal-strength line.
				NetworkInfo info = getWifiNetworkInfo(context);
				boolean enabled = info != null && info.isConnected();
				if (enabled)
				{
					WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (wifiMan != null)
					{
						wifiText = getWifiText();
					} else
					{
						wifiText = "WIFI    ON ";
					}
				}

				// Qualified because the local string wifiText shadows the field.
				if (BasicWidget.this.wifiText != null)
				{
					BasicWidget.this.wifiText.setText(wifiText);
				}
			}
		}
	};

	@Override
	public String provideConfigName()
	{
		return "widget_basic_config";
	}

	@Override
	public ArrayList<ConfigItem> provideConfigurations()
	{
		ArrayList<ConfigItem> configs = new ArrayList<>();
		// Each color is an int in the preferences, handed out as its decimal string, with the
		// default used until a value is saved; getView relies on this order.
		configs.add(new ConfigItem("Color(time)", "colorTime", "" + prefs.getInt("colorTime", Color.parseColor("#B3B138")), 3));
		configs.add(new ConfigItem("Color(battery)", "colorBattery", "" + prefs.getInt("colorBattery", Color.parseColor("#52BDF9")), 3));
		configs.add(new ConfigItem("Color(memory)", "colorMemory", "" + prefs.getInt("colorMemory", Color.parseColor("#53B535")), 3));
		configs.add(new ConfigItem("Color(wifi)", "colorWifi", "" + prefs.getInt("colorWifi", Color.parseColor("#AE31F6")), 3));
		return configs;
	}

	@Override
	public void onConfigChanged(ConfigItem item)
	{
		// Maps each preference key to its current view; an unknown key, or a call before getView,
		// gives a null view, and the resulting exception is only printed.
		Map<String, TextView> views = new HashMap<>();
		views.put("colorTime", timeText);
		views.put("colorBattery", batteryText);
		views.put("colorMemory", memoryText);
		views.put("colorWifi", wifiText);

		try
		{
			views.get(item.key).setTextColor(Integer.parseInt(item.value));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Context context, Console console)
	{
		super.onCreate(context, console);

		// Must be set before anything calls provideConfigurations, which getView does.
		prefs = context.getSharedPreferences(provideConfigName(), Context.MODE_PRIVATE);
		registerStatusReceiver();
		// The task registered with 1000 refreshes the time on every run and memory when tickCount
		// is a multiple of 20.
		registerIntervalTask(new Runnable()
		{
			@Override
			public void run()
			{
				updateTime();
				tickCount++;
				if(tickCount % 20 == 0) updateMemory();
			}
		}, 1000);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		context.unregisterReceiver(statusReceiver);
	}
}
