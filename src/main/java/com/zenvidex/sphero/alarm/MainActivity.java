/*
 * Main screen for connecting the robot and arming an alarm, with all state kept in static fields
 * of Util, which this activity and the service reference Util.servicio share. onCreate registers
 * itself as Util.activity, then either starts the service through startSettings or repaints the
 * buttons with update. The connect button starts a chain of delayed checks in comprobarConectando
 * that calls conectarRobot again every five seconds. The ring and stop buttons change Util flags
 * through the service, and update repaints every button and the time label from those flags, so
 * each click handler calls it last.
 */
package com.zenvidex.sphero.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

/**
 * Actividad principal.
 *
 */
public class MainActivity extends Activity {

	/**
	 * Dialogo de progreso.
	 */
	private ProgressDialog m_ProgressDialog = null;

	/**
	 * Animacion.
	 */
	Animation animAlpha = null, animAlphaNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.logDebug("onCreate");

		setContentView(R.layout.activity_main);
		// Other code reaches this screen through this shared reference, and the back key sets it
		// to null again.
		Util.activity = this;
		// The intent is built once per process and reused by startSettings and quit to start and
		// stop the same service.
		if (Util.intentService == null) {
			Util.logDebug("cargando servicio");
			Util.intentService = new Intent(this, Servicio.class);
		}

		// While this flag is set, no animation is loaded and no click listener is attached, so the
		// buttons do nothing for this instance.
		if (Util.VibrateAlarmRunning) {
			Util.logDebug("AlarmRunning = true");
		} else {
			// Loaded before update() can run, since update plays these animations on the stop
			// button.
			animAlpha = AnimationUtils.loadAnimation(this, R.anim.fadebutton);
			animAlphaNo = AnimationUtils
					.loadAnimation(this, R.anim.fadebuttonno);
			// Comprobar si servicio arrancado
			if (Util.servicio == null) {
				// With no service reference yet, settings are loaded and the service is started
				// instead of painting buttons that read Util.servicio.
				startSettings();
			} else {
				update();
			}

			// parar
			Button bStop = (Button) findViewById(R.id.buttonStop);
			bStop.setVisibility(Util.alarmaTocando ? View.VISIBLE : View.INVISIBLE);
			bStop.setOnClickListener(new View.OnClickListener() {
				// Parar alarma.
				public void onClick(View v) {
					// The flag guards against a second tap, so stopVibrate runs only once per
					// ringing.
					if (Util.alarmaTocando) {
						Util.servicio.stopVibrate();
						Button b = (Button) findViewById(R.id.buttonStop);
						b.setVisibility(View.INVISIBLE);
						Util.alarmaTocando = false;
					}
				}
			});

			// conectar
			Button bConnect = (Button) findViewById(R.id.button);
			bConnect.setOnClickListener(new View.OnClickListener() {
				// Conectar o desconectar Sphero.
				public void onClick(View v) {
					// The same button connects or disconnects, depending on whether the service
					// holds a robot. The progress dialog is indeterminate and cancelable. It stays
					// open until update sees a robot or the fourth failed check dismisses it.
					// Disconnecting also disarms the alarm.
					if (Util.servicio.mRobot == null) {
						// Mostrar el dialogo de progreso
						m_ProgressDialog = ProgressDialog.show(v.getContext(),
								Util.activity.getString(R.string.PleaseWait),
								Util.activity.getString(R.string.Connecting),
								true, true);

						// conectar
						comprobarConectando(0);
					} else {
						Util.servicio.desconectarRobot();
						Util.servicio.unsetAlarm();
					}
					// Runs at once, before any delayed check has finished.
					update();
				}
			});

			// alarma
			Button bAlarm = (Button) findViewById(R.id.buttonRing);
			bAlarm.setOnClickListener(new View.OnClickListener() {
				// Activar o desactivar la alarma.
				public void onClick(View v) {
					// Without a robot the tap only repaints the buttons, and update keeps this
					// button disabled in that case.
					if (Util.servicio.mRobot != null) {
						if (!Util.alarmaPuesta) {
							Util.servicio.setAlarm();
						} else {
							Util.servicio.unsetAlarm();
						}
					}

					update();
				}
			});
		}
	}

	/**
	 * Cuando se presiona un boton del dispositivo.
	 * @param keyCode Tipo de boton 
	 * @param event Detalles del evento
	 * @return indicador de boton presionado 
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only back is handled here, and every key, back included, is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.logDebug("back button pressed");
			// The pending connection check tests this reference before it builds its help dialog.
			Util.activity = null;
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Seguir Conectando.
	 * @param times iteraciones
	 */
	public void comprobarConectando(final int times) {
		// Each round calls conectarRobot and checks again after 5000 ms. With times starting at 0,
		// rounds 0 to 3 give four attempts, and the help dialog shows after about 20 seconds.
		// Once mRobot is set, the chain ends without posting another check.
		if (Util.servicio.mRobot == null) {
			Util.logDebug("comprobarConectando..." + times);

			Util.servicio.conectarRobot();
			// new Handler() binds to the calling thread's looper, which is the UI thread here, so
			// the later check and the dialog both run on it.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// Si han pasado 3 mostrar la ayuda de conexion
					if (times < 3) {
						comprobarConectando(times + 1);
					} else {
						// Dismissed before the activity test, so the spinner closes even after
						// back was pressed.
						m_ProgressDialog.dismiss();
						Util.logDebug("time out conectando");
						// After back there is no screen left to show the help on.
						if (Util.activity == null) {
							return;
						}
						AlertDialog alert = new AlertDialog.Builder(Util.activity)
								.setMessage(Util.activity.getString(R.string.HelpConnection))
								.setCancelable(false)
								.setPositiveButton(Util.activity.getString(R.string.Yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
											}
										}).create();
						alert.show();
					}
				}
			}, 5000);
		}
	}

	/**
	 * actualizar estado de los botones.
	 */
	public void update() {
		Util.logDebug("update");
		// The progress dialog of a connect attempt is closed here once the robot is set.
		// m_ProgressDialog is null if connect was never pressed.
		if (Util.servicio.mRobot != null && m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
		}

		// conectar
		Button bConnect = (Button) findViewById(R.id.button);
		// The two checks are complementary. No robot gives the connect label and a disabled ring
		// button, and a robot gives the disconnect label and an enabled one.
		if (Util.servicio.mRobot == null) {
			bConnect.setText("Connect to Sphero");
			Button bAlarm = (Button) findViewById(R.id.buttonRing);
			bAlarm.setEnabled(false);
		}
		if (Util.servicio.mRobot != null) {
			bConnect.setText("Disconnect to Sphero");
			Button bAlarm = (Button) findViewById(R.id.buttonRing);
			bAlarm.setEnabled(true);
		}
		// Alarma
		Button bAlarm = (Button) findViewById(R.id.buttonRing);
		// The time label shows Util.horaAlarma, the "Alarm set at HH:MM" text built by the
		// settings screen, only while the alarm is armed.
		if (!Util.alarmaPuesta) {
			bAlarm.setText("Enable Alarm");
			TextView t = (TextView) findViewById(R.id.textViewTime);
			t.setText("");
		} else {
			bAlarm.setText("Disable Alarm");
			TextView t = (TextView) findViewById(R.id.textViewTime);
			t.setText(Util.horaAlarma);
		}
		// parar
		Button bStop = (Button) findViewById(R.id.buttonStop);
		// The fade-in runs each time update sees the alarm ringing. Otherwise the fade-out plays
		// and the button is hidden.
		if (Util.alarmaTocando) {
			bStop.setVisibility(View.VISIBLE);
			bStop.startAnimation(animAlpha);
		} else {
			Util.logDebug("Stop invisible");
			bStop.startAnimation(animAlphaNo);
			bStop.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Util.logDebug("onResume");
	}

	// ///////////MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two app items, and any other id goes to the superclass.
        boolean processed = true;
        switch (item.getItemId()) {
        case R.id.menu_settings:
        	settings();
            break;
        case R.id.menu_exit:
        	quit();
            break;
        default:
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

	/**
	 * Salir.
	 */
	private void quit() {
		try {
			Util.logDebug("Exit App");
			// The service is stopped first, then finish and System.exit(0) end the whole process.
			// An exception is only logged.
			stopService(Util.intentService);
			finish();
			System.exit(0);
		} catch (Exception ex) {
			Util.logDebug("Exception quit: " + ex.getMessage());
		}

	}

	/**
	 * Abrir preferencias.
	 */
	private void settings() {
		Intent i = new Intent(this, SWPreferenceActivity.class);
		// Opens the settings screen with request code 154.
		startActivityForResult(i, 154);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		Util.logDebug("onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Cargar ajustes y arrancar el servicio.
	 */
	private void startSettings() {
		Util.logDebug("startSettings");
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		// These are the same keys the settings screen writes, and endTime defaults to 08:00.
		Util.debugMode = settings.getBoolean( "debug", false);
		Util.endTime = settings.getString("endTime", "08:00");

		// Intervalo
		Util.INTERVAL = Util.secs * 1000;

		// Hora de la alarma
		try {

			/* definir la hora de la alarma */
			Time alarmTime = new Time();
			// Takes today's date and time, then overrides the clock fields. For example, "07:45"
			// splits into hour 7 and minute 45 with second 0. An empty string uses Util.HORA_FIN
			// and Util.MINUTO_FIN instead.
			alarmTime.setToNow();

			if (!Util.endTime.equals("")) {
				alarmTime.hour = Integer.valueOf(Util.endTime.split(":")[0]);
				alarmTime.minute = Integer.valueOf(Util.endTime.split(":")[1]);
			} else {
				alarmTime.hour = Util.HORA_FIN;
				alarmTime.minute = Util.MINUTO_FIN;
			}
			alarmTime.second = 0;

			// Assigned only after parsing succeeds. A value that fails to parse, or has no colon,
			// jumps to the catch and leaves the previous Util.alarmTime in place.
			Util.alarmTime = alarmTime;

		} catch (Exception e) {
			Util.logDebug("Exception: " + e.getMessage());
		}

		try {
			// Stopping first means an instance that is already running is stopped before the new
			// start. A failure in either call is only logged.
			stopService(Util.intentService);
			startService(Util.intentService);
		} catch (Exception ex) {
			Util.logDebug("Exception: " + ex.getMessage());
		}

	}

}
