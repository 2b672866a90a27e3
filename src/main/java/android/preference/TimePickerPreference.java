/*
 * Shows a 24-hour TimePicker set to the stored time, or 08:00 if none is stored, and on the
 * positive button stores the picked time once the change listener accepts it. onCreateDialogView
 * must run before onDialogClosed, which reads the picker it made.
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Preferencia con un TimePicker de 24 horas; guarda la hora como "HH:mm".
 */
public class TimePickerPreference extends DialogPreference {

	private TimePicker picker = null;

	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		String[] hora = getPersistedString("08:00").split(":");
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		picker.setHour(Integer.valueOf(hora[0]));
		picker.setMinute(Integer.valueOf(hora[1]));
		return picker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// With Locale.US and %02d, 7 and 5 give "07:05", the same form onCreateDialogView
			// later splits on ':'.
			String value = String.format(Locale.US, "%02d:%02d", picker.getHour(), picker.getMinute());
			if (callChangeListener(value)) {
				persistString(value);
			}
		}
	}
}
