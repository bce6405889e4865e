package ui;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JSynchronizedSlider
	extends JSlider
	implements ChangeListener
{
	private int value;
	
	public JSynchronizedSlider(int orientation, int min, int max, int value)
	{
		super(orientation, min, max, value);
		this.value = value;
		//listen to the model, so the value is stored before the slider's own listeners are told
		this.getModel().addChangeListener(this);
	}
	
	public synchronized int getSyncValue()
	{
		return value;
	}

	@Override
	public synchronized void stateChanged(ChangeEvent e)
	{
		value = getValue();
	}

}
