/*
 * Runs as a foreground service that wakes the device once a day, connects a Sphero robot over the
 * shared RobotProvider, and plays a wake-up routine of light and motion effects or, with no robot,
 * a looping sound. All alarm steps come back into this service as intents. setAlarm schedules a
 * daily FIN intent. FIN calls fin and startVibrate, which send START, and START schedules
 * repeating ADD intents. Each ADD advances Util.ALARM_COUNT and starts one effect. A shake or the
 * count limit calls stopVibrate, which sends STOP to cancel the repeats and reset state. Flags and
 * counters live in static Util fields shared with MainActivity.
 */
package com.zenvidex.sphero.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import orbotix.robot.base.BackLEDOutputCommand;
import orbotix.robot.base.DeviceAsyncData;
import orbotix.robot.base.DeviceMessenger;
import orbotix.robot.base.DeviceSensorsAsyncData;
import orbotix.robot.base.RGBLEDOutputCommand;
import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;
import orbotix.robot.base.RollCommand;
import orbotix.robot.base.SetDataStreamingCommand;
import orbotix.robot.base.SetOptionFlagsCommand;
import orbotix.robot.sensor.AccelerometerData;
import orbotix.robot.sensor.AttitudeData;
import orbotix.robot.sensor.DeviceSensorsData;
import orbotix.view.connection.SpheroConnectionView;

public class Servicio extends Service {

	/**
	 * Each action string is matched in onStartCommand. ADD is private because only startAddData
	 * and stopAddData build it.
	 */
	public static final String INTENT_ACTION_START = "com.zenvidex.sphero.alarm.action.start";
	private static final String INTENT_ACTION_ADD = "com.zenvidex.sphero.alarm.action.add";
	public static final String INTENT_ACTION_INICIO = "com.zenvidex.sphero.alarm.action.inicio";
	public static final String INTENT_ACTION_FIN = "com.zenvidex.sphero.alarm.action.fin";
	public static final String INTENT_ACTION_STOP = "com.zenvidex.sphero.alarm.action.stop";

	/**
	 * Created lazily in startVibrate only when no robot is connected. stopVibrate and onDestroy
	 * release it and set it back to null.
	 */
	MediaPlayer player = null;	
	/**
	 * Set by the connected listener and cleared on disconnect, in desconectarRobot and in
	 * onDestroy. A null value makes startVibrate fall back to the sound.
	 */
	public Robot mRobot;
	SpheroConnectionView mSpheroConnectionView = null;
	/**
	 * Carries only the keep-alive loop. The effect loops post on their own Handlers, so clearing
	 * this one does not stop them.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();

		Util.logDebug("onCreate");
		// Publishes this instance so addData and other classes can reach the running service
		// through Util.servicio.
		Util.servicio = this;
		// The service is being created
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "Sphero Alarm";
		long when = System.currentTimeMillis();
		CharSequence contentTitle = "Sphero Alarm";
		CharSequence contentText = "Tap to configure";

		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.putExtra("Notification", true);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);                 
		// FLAG_NO_CLEAR stops the user from swiping the notification away while the service runs
		// in the foreground under id 1.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		startForeground(1, notification);
	}

	public void unsetAlarm() {
		Util.logDebug("unsetting alarm");
		Util.alarmaPuesta = false;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = new Intent(this, Servicio.class);
		i.setAction(INTENT_ACTION_FIN);
		// Request code 1001 and action FIN must match setAlarm exactly, or cancel will not find
		// the scheduled PendingIntent.
		PendingIntent pi = PendingIntent.getService(this, 1001, i, 0);
		am.cancel(pi);
	}

	/**
	 * Programamos la alarma para que se ejecute cada dia a la hora que toca
	 */
	public void setAlarm() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(getText(R.string.preference_key_is_active).toString(), true);
        editor.commit();

        // Lo eliminamos si la tenemos y lo volvemos a poner
		unsetAlarm();
		Util.alarmaPuesta = true;
		Util.ALARM_COUNT = 0;
		Util.logDebug("setting alarm");
		// Expects "HH:mm", for example "07:30" gives hour 7 and minute 30. An empty stored string
		// falls back to Util.HORA_FIN and Util.MINUTO_FIN.
		Util.endTime = settings.getString("endTime", "08:00");		
		Util.logDebug("alarm startTime: " + Util.endTime);
		
		Time alarmTime = new Time();
		alarmTime.setToNow();
		
		if(!Util.endTime.equals("")){
			alarmTime.hour = Integer.valueOf(Util.endTime.split(":")[0]);
			alarmTime.minute = Integer.valueOf(Util.endTime.split(":")[1]);
		}else{
			alarmTime.hour = Util.HORA_FIN;
			alarmTime.minute = Util.MINUTO_FIN;
		}
		alarmTime.second = 0;		
		
		Time ahora = new Time();
		ahora.setToNow();
		
		// si la hora de la alarma es anterior a la hora de ahora, la alarma sonara ahora
		// , asi que le sumamos un dia para que no suene ahora
		if(alarmTime.toMillis(true) < ahora.toMillis(true)) { 
			alarmTime.monthDay = alarmTime.monthDay+1;
			Util.logDebug("sumamos un día a la alarma para que no salte ahora.");
		}else{
			Util.logDebug("Dejamos la alarma como esta");
		}
		
		Util.alarmTime = alarmTime;		
		Util.logDebug("Alarma puesta a: " + Util.alarmTime.toString());
		
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, Servicio.class);
		intent.setAction(INTENT_ACTION_FIN);
		PendingIntent pi = PendingIntent.getService(this, 1001, intent, 0);
		// RTC_WAKEUP wakes the device at that wall-clock time and then every day. Each firing
		// arrives in onStartCommand as a FIN intent.
		am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.toMillis(true), AlarmManager.INTERVAL_DAY, pi);

		String text = "Alarm set at ";		
		// Zero-pads both fields, so hour 7 and minute 5 give "Alarm set at 07:05".
		if(alarmTime.hour < 10){
			text += "0" + alarmTime.hour + ":";
		}else{
			text += alarmTime.hour + ":";
		}
		if(alarmTime.minute < 10){
			text += "0" + alarmTime.minute;
		}else{
			text += alarmTime.minute;
		}
		
		Util.horaAlarma = text;
	}
	
	/**
	 * Desconectamos Sphero del objeto
	 */
	public void desconectarRobot(){		
		// Besides disconnecting, it drops pending keep-alive posts, so the loop stops sending
		// commands to a robot that is gone.
		RobotProvider.getDefaultProvider().disconnectControlledRobots();
		mRobot = null;
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Conectamos Sphero
	 */
	public void conectarRobot(){		
		// Discovery runs only when the Bluetooth adapter is enabled. Only the first robot in the
		// list is controlled. With an empty list nothing connects now, but the listeners below are
		// still registered.
		if( RobotProvider.getDefaultProvider().isAdapterEnabled()){
			RobotProvider.getDefaultProvider().findRobots();			
		}

		ArrayList<Robot> robots = RobotProvider.getDefaultProvider().getRobots();

		if(robots.size() > 0){
			RobotProvider.getDefaultProvider().control(robots.get(0));
			RobotProvider.getDefaultProvider().connectControlledRobots();			
		}

		// Registramos qué hacer cuando conectemos o desconectemos el sphero
		RobotProvider.getDefaultProvider().setOnRobotConnectedListener(new RobotProvider.OnRobotConnectedListener() {
			@Override
			public void onRobotConnected(Robot robot) {
				Util.logDebug("Sphero Connected");				
				mRobot = robot;

				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The combined flag value 3 is sent on a new Handler 2000 ms after
						// connection, not right away.
						long optionFlags = 1L | 2L;
						SetOptionFlagsCommand.sendCommand(mRobot, optionFlags);
						Util.logDebug("optionFlags: " + optionFlags);
					}
				}, 2000);

				// A dim red LED marks the idle connected state. inicializar restores the same
				// color after an alarm.
				RGBLEDOutputCommand.sendCommand(mRobot, 5, 0, 0);
				// Every connection starts another keep-alive chain. Disconnect clears the shared
				// handler, which ends the earlier chain.
				mantenerVivo(true);				
				if(Util.activity != null){
					Util.activity.update();
				}
			}

		});

		RobotProvider.getDefaultProvider().setOnRobotDisconnectedListener(new RobotProvider.OnRobotDisconnectedListener() {
			@Override
			public void onRobotDisconnected(Robot robot) {
				Util.logDebug("Sphero Disconnected");
				// cuando se desconecta quitamos el robot
				mRobot = null;
				if(handler != null){
					handler.removeCallbacksAndMessages(null);
				}
				if(Util.activity != null){
					Util.activity.update();
				}
			}
		});
	}

	/**
	 * Interceptamos los intents ya que necesitamos llamar a Actions tipo "inicio" o "fin" de Alarma
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The call to super keeps the default restart mode. A restarted service can receive a null
		// intent, which is why the null check follows.
		int retVal = super.onStartCommand(intent, flags, startId);
		Util.logDebug("onStart");

		if (intent != null)
		{
			Util.logDebug("intent != null: " + intent.getAction());
			if(INTENT_ACTION_START.equals(intent.getAction()))
			{
				Util.logDebug("onStart action: INTENT_ACTION_START");
				startAddData();
			}
			else if(INTENT_ACTION_STOP.equals(intent.getAction()))
			{
				Util.logDebug("onStart action: INTENT_ACTION_STOP");
				stopAddData();

				// Cerramos el wakelock
				AlarmAlertWakeLock.releaseCpuLock();

			}
			else if(INTENT_ACTION_ADD.equals(intent.getAction()))
			{
				Util.logDebug("onStart action: INTENT_ACTION_ADD");
				addData();
			}
			else if(INTENT_ACTION_INICIO.equals(intent.getAction()))
			{
				Util.logDebug("onStart action: INTENT_ACTION_INICIO");
				inicio();		
			}
			else if(INTENT_ACTION_FIN.equals(intent.getAction()))
			{
				Util.logDebug("onStart action: INTENT_ACTION_FIN");
			
				// mantenemos la CPU despierta para que no se duerma mientras
				// suena la alarma
				AlarmAlertWakeLock.acquireCpuWakeLock(this);

				fin();

			}
		}


		return retVal;
	}	

	
	/**
	 * Funcion para no dejar que se apague el sphero
	 */
	private void mantenerVivo(final boolean luz){
		// Reschedules itself every 20000 ms with no exit condition. Only
		// handler.removeCallbacksAndMessages stops it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {	
				// Skipped while the alarm is ringing, so the dim green ping does not overwrite the
				// effect colors.
				if(!Util.alarmaTocando){
					// comprobamos que esté conectado para no petar
					if(mRobot != null){
						Util.logDebug("manteniendo vivo");
						RGBLEDOutputCommand.sendCommand(mRobot, 0, 5, 0);
					}
				}
				mantenerVivo(!luz);
			}
		}, 20000);
	}
	
	
	/** Funciones para repetir la alarma a intervalos regulares **/

	private void startAddData() {
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);

		Intent i=new Intent(this, Servicio.class);
		i.setAction(INTENT_ACTION_ADD);
		// Request code 0 keeps this PendingIntent apart from the daily one (1001). stopAddData
		// builds an identical one to cancel it.
		PendingIntent pi=PendingIntent.getService(this, 0, i, 0);

		// The first ADD fires immediately, at the current elapsedRealtime, and then repeats every
		// Util.INTERVAL milliseconds while the device may sleep.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime(),
				Util.INTERVAL,
				pi);

		if(Util.activity != null){
			Util.logDebug("llamanda a update");
			Util.activity.update();
		}
	}

	private void stopAddData() {
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);

		Intent i=new Intent(this, Servicio.class);
		i.setAction(INTENT_ACTION_ADD);
		PendingIntent pi=PendingIntent.getService(this, 0, i, 0);

		am.cancel(pi);		

		inicializar();

		if(Util.activity != null){
			Util.logDebug("llamanda a update");
			Util.activity.update();	
		}		

	}

	// inicializamos valores
	public void inicializar(){
		// Each effect loop checks alarmaTocando on its next step, so clearing it ends any effect
		// that is still running.
		Util.alarmaTocando = false;
		Util.ALARM_COUNT = 0;
		if(mRobot != null)
			RGBLEDOutputCommand.sendCommand(mRobot, 5, 0, 0);
	}

	// cada vez que se repite la alarma se llama a esta función
	private void addData() {				

		// ADD 1 starts sol, 2 arcoiris, 3 botes and 4 drive. With the initial ALARM_COUNT_MAX of
		// 4, the fifth ADD calls stopVibrate.
		Util.ALARM_COUNT++;
		Util.logDebug("Alarma numero: " + Util.ALARM_COUNT);

		if(Util.ALARM_COUNT > Util.ALARM_COUNT_MAX){
			Util.logDebug("Paramos alarm al llegar al maximo intentos: " + Util.ALARM_COUNT_MAX);
			// stopVibrate sends STOP, which cancels the repeating ADD intents and resets the
			// count.
			stopVibrate();
			Util.alarmaTocando = false;
		}else{
			if(Util.ALARM_COUNT == 1){				
				RGBLEDOutputCommand.sendCommand(mRobot, 0, 0, 0);
				sol(0);
			}

			if(Util.ALARM_COUNT == 2){
				Util.servicio.arcoiris(0);
			}

			if(Util.ALARM_COUNT == 3){				
				botes(true, 0);
			}

			if(Util.ALARM_COUNT == 4){
				BackLEDOutputCommand.sendCommand(mRobot, 1.0f);
				drive(0);
			}
		}

	}

	// alternamos un color aleatorio y apagado
	private void botes(final boolean lit, final int times){		
		// Alternates a random color (red 255, green and blue 0 to 254) with off every 250 ms.
		// times rises by 5 per step, 0 to 255 in 52 calls or about 13 s, then sets white.
		if(Util.alarmaTocando){
			if(mRobot != null){			
				if(lit){
					RGBLEDOutputCommand.sendCommand(mRobot, 255, new Random().nextInt(255), new Random().nextInt(255));
				}else{
					RGBLEDOutputCommand.sendCommand(mRobot, 0, 0, 0);
				}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {	
						if(times < 255){
							botes(!lit,times + 5);
						}else{	
							RGBLEDOutputCommand.sendCommand(mRobot, 255, 255, 255);
						}
					}
				}, 250);
			}	
		}
	}

	private void arcoiris(final int times){		
		if(Util.alarmaTocando){	  
			final float frequency1 = .3f;
			final float frequency2 = .3f;
			final float frequency3 = .3f;
			final int phase1 = 0;
			final int phase2 = 2;
			final int phase3 = 4;
			final int width = 127;
			final int center = 128;			
			if(mRobot != null){
				// Three sine waves offset by phases of 0, 2 and 4 radians sweep the color. width
				// 127 and center 128 keep each channel in 1 to 255. At times 0 this gives red 128,
				// green 243 and blue 31. 101 steps of 200 ms run about 20 s.
				int red = (int) (Math.sin(frequency1 * times + phase1) * width + center);
				int grn = (int) (Math.sin(frequency2 * times + phase2) * width + center);
				int blu = (int) (Math.sin(frequency3 * times + phase3) * width + center);

				RGBLEDOutputCommand.sendCommand(mRobot, red, grn, blu);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {	
						if(times < 100){							
							arcoiris(times + 1);
						}else{	
							RGBLEDOutputCommand.sendCommand(mRobot, 255, 255, 255);
						}
					}
				}, 200);
			}	
		}
	}

	// empezamos con 0 0 0 y vamos aumentando
	private void sol(final int times){	
		if(Util.alarmaTocando){
			if(mRobot != null){
				// A gray ramp that rises by 3 every 200 ms. times reaches exactly 255 after 85
				// steps, then the LED goes white.
				RGBLEDOutputCommand.sendCommand(mRobot, times, times, times);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {	
						if(times < 255){
							sol(times + 3);
						}else{	
							RGBLEDOutputCommand.sendCommand(mRobot, 255, 255, 255);
						}
					}
				}, 200);
			}	
		}
	}

	private void drive(final int times){	
		if(Util.alarmaTocando){
			if(mRobot != null){
				float h = RollCommand.getCurrentHeading();

				// Headings below 10 wrap to 359, so the value sent after subtracting 10 never goes
				// negative. The robot turns 10 degrees per step at speed 1.
				if(h < 10){
					h = 359;
				}

				Util.logDebug("h: " + h);

				RollCommand.sendCommand(mRobot, h-10, 1);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {	
						// 52 steps of 300 ms, about 15.6 s, then the LED goes white and the robot
						// stops.
						if(times < 255){
							drive(times + 5);
						}else{	
							RGBLEDOutputCommand.sendCommand(mRobot, 255, 255, 255);		
							RollCommand.sendStop(mRobot);
						}
					}
				}, 300);
			}	
		}
	}

	public void inicio() {
		Util.logDebug("inicio alarma");
	}

	public void fin() {
		Util.logDebug("inicio sphero alarm");

		Toast.makeText(this, "Activating alarm", Toast.LENGTH_SHORT).show();		
		// Set before startVibrate and the effects, because every effect loop returns at once
		// unless alarmaTocando is true.
		Util.alarmaTocando = true;

		// si no tenemos la activity la creamos..
		if(Util.activity == null){
			Intent i = new Intent(this,MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

		// Arrancamos la alarma (sonido si no tenemos sphero)
		startVibrate();		
	}

	/**
	 * Pedimos al sphero que nos envíe los datos de sus sensores
	 */
	private void requestDataStreaming() {		
		if(mRobot != null){
			// Asks the robot to stream sensor samples. mDataListener then receives them.
			SetDataStreamingCommand.sendCommand(mRobot, 50, 1, 516096L, 0);
		}
	}

	private DeviceMessenger.AsyncDataListener mDataListener = new DeviceMessenger.AsyncDataListener() {

		@Override
		public void onDataReceived(DeviceAsyncData data) {			
			if(data instanceof DeviceSensorsAsyncData){
				DeviceSensorsAsyncData sensorsData = (DeviceSensorsAsyncData)data;
				List<DeviceSensorsData> data_list = sensorsData.getAsyncData();
				if(data_list != null){
					for(DeviceSensorsData datum : data_list){
						AccelerometerData accel = datum.getAccelerometerData();
						AttitudeData attitude = datum.getAttitudeData();

						if(attitude != null){
							// The filtered acceleration magnitude is sqrt(x²+y²+z²). For example,
							// 1.5, 1.5 and 0.5 give sqrt(4.75), about 2.18. That is above 2, so a
							// shake like this stops the alarm.
							double x = accel.getFilteredAcceleration().x;
							double y = accel.getFilteredAcceleration().y;
							double z = accel.getFilteredAcceleration().z;

							double cifra = x * x + y * y + z * z;
							Util.logDebug("cifra: " + cifra);
							cifra = Math.sqrt(cifra);
														
							if(cifra > 2){
								stopVibrate();
							}
						}
					}
				}
			}
		}
	};

	private void startVibrate() {
		// The listener is added before streaming is requested, so the first samples are not
		// missed.
		DeviceMessenger.getInstance().addAsyncDataListener(mRobot, mDataListener);
		
		requestDataStreaming();

		// Routes through onStartCommand as START, which starts the repeating ADD schedule.
		Intent i = new Intent(this,Servicio.class);
		i.setAction(INTENT_ACTION_START);
		startService(i);

		// The sound plays only when no Sphero is connected.

		try {
			if (mRobot == null) {

				if (player == null) {
					Util.logDebug("creando player");
					player = MediaPlayer.create(getApplicationContext(),R.raw.birds);
				} else {
					// A stopped MediaPlayer must be prepared again before start. Any exception
					// here is only logged, so the alarm stays silent in that case.
					player.stop();
					player.prepare();
				}
				player.setLooping(true);
				player.start();
			}
		} catch (Exception e) {
			Util.logDebug("Exception: " + e.getMessage());
		}
	}

	/**
	 * Stop Vibrate Alarm
	 */
	public void stopVibrate() {
		// Tears down in the reverse order of startVibrate: sensor listener, motion and back LED,
		// then STOP, which cancels the repeats, resets state and releases the wake lock.
		DeviceMessenger.getInstance().removeAsyncDataListener(mRobot, mDataListener);
		RollCommand.sendStop(mRobot);
		BackLEDOutputCommand.sendCommand(mRobot, 0.0f);

		Intent i = new Intent(this,Servicio.class);
		i.setAction(INTENT_ACTION_STOP);										
		startService(i);

		if (player != null) {
			try {				
				player.stop();
				player.reset();
				player.release();				
			} catch (Exception e) {
				Util.logDebug("Exception: " + e.getMessage());
			}
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		Util.logDebug("onDestroy");
		super.onDestroy();
		// Restores the robot's default option flags before the provider disconnects it.
		if (mRobot != null) {
			SetOptionFlagsCommand.sendDefaultOptionFlagsCommand(mRobot);
		}		
		RobotProvider.getDefaultProvider().disconnectControlledRobots();
		mRobot = null;
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			// Set to null after clearing, which is why the other methods check handler for null
			// before using it.
			handler = null;
		}
		if(player != null){
			player.release();
			player = null;
		}	
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported. The service is driven only through started intents.
		return null;
	}
}
