/*
 * One tick mark: its label, index, drawn x position and selection flag.
 */
package cn.com.rallato.ui.view;

public class Tick
{
	public String label;

	public int index;

	public int x;

	public boolean selected = false;

	public boolean equals(Object o)
	{
		return ((Tick) o).index == index;
	}
}
