/*
 * Mirrors the combo box's current selection into a lock-guarded field, refreshed by an action
 * listener, so other threads can read it through synchronized accessors.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class JSynchronizedComboBox 
	extends JComboBox
{
	
	Object selectedItem = null;
	
	public JSynchronizedComboBox()
	{
		super();
		this.addActionListener(new SyncActionListener());
	}
	
	public void addItem(Object item)
	{
		// The first item added becomes the mirrored selection, matching the combo box's default
		// choice of its first item.
		if (selectedItem == null)
		{
			selectedItem = item;
		}
		super.addItem(item);
	}
	
	public synchronized Object getSyncSelectedItem()
	{
		return selectedItem;
	}
	
	public synchronized void setSyncSelectedItem(Object item)
	{
		selectedItem = item;
	}
	
	
	class SyncActionListener 
		implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			JComboBox source = (JComboBox)e.getSource();
	        setSyncSelectedItem(source.getSelectedItem());
			
		}
		
	}

}
