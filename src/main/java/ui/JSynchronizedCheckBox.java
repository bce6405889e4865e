/*
 * Mirrors the checkbox's selection into a lock-guarded field so other threads can read it through
 * synchronized accessors instead of querying the Swing component.
 */
package ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class JSynchronizedCheckBox
	extends JCheckBox
	implements ItemListener
{
	private boolean selected = false;
	
	public JSynchronizedCheckBox(String text)
	{
		super(text);
		// Listening to its own item events makes every selection change update the mirrored flag.
		this.addItemListener(this);
	}
	
	public synchronized void setSyncSelected(boolean set)
	{
		selected = set;
	}
	
	public synchronized boolean isSyncSelected()
	{
		return selected;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		JCheckBox source = (JCheckBox)e.getSource();
        if(source.isSelected()) {
          this.setSyncSelected(true);
        }
        else {
        	this.setSyncSelected(false);
        }
		
	}

}
