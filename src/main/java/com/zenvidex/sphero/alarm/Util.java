package com.zenvidex.sphero.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.Date;

/**
 * Mantenemos todos nuestros datos en esta clase
 * @see com.zenvidex.sphero.alarm.Servicio
 */
public class Util {		
	
	// Tiempo para que suene la alarma
	public static Time alarmTime;
	/**
	 * Static state shared by Servicio and MainActivity. It lasts only as long as the process.
	 */
	public static PendingIntent sender = null;
	public static PendingIntent sender2 = null;
	public static AlarmManager am = null;	
	public static String startTime = "";
	public static String endTime = "";
	public static int HORA_INICIO = 14;
	public static int MINUTO_INICIO = 6;
	/**
	 * Fallback alarm time (14:06) when the stored endTime is empty.
	 */
	public static int HORA_FIN = 14;
	public static int MINUTO_FIN = 6;	
	public static Servicio servicio = null;
	public static Intent intentService = null;		
	
	// Variables para la función principal de "Alarma"
	public static int secs = 30;
	/**
	 * Milliseconds between ADD steps, passed to setRepeating.
	 */
	public static long INTERVAL = 0L;
	public static int ALARM_COUNT = 0;
	/**
	 * ADD steps 1 to 4 run effects. The next one stops the alarm.
	 */
	public static int ALARM_COUNT_MAX = 4;
	public static boolean VibrateAlarmRunning = false;
	public static boolean alarmaPuesta = false;
	public static MainActivity activity = null;
	public static String horaAlarma = "";	
	public static boolean alarmaTocando = false;
	public static boolean debugMode = false;
	public static long sleepMode = 0L;
	
	/**
	 * Función para escribir una traza en la tarjeta SD si tenemos activado DebugMode
	 */
	public static void logDebug(String msg) {
		// Writes only in debug mode. Each line goes to logcat and is appended to the file,
		// prefixed with the local date and ending in CRLF. Errors are swallowed so logging never
		// breaks the caller.
		if (debugMode) {
			try (FileOutputStream fs = new FileOutputStream("/sdcard/sp_alarm.txt", true)) {
				String line = new Date().toLocaleString();
				msg += "\r\n";
				line += " ";
				line += msg;
				
				Log.d("spheroAlarm", line);
				byte[] bt = line.getBytes();				
				fs.write(bt);

			} catch (Exception e) {				
			}
		}
	}
	
}
