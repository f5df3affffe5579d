package com.alveza.morning.view.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for list adapters backed by getItems(). Only insert and remove are serialized, on a private
 * monitor; subclasses changing the list elsewhere do not take that lock.
 */
public abstract class MyBaseAdapter<E> extends BaseAdapter {

	public abstract List<E> getItems();

	public abstract void addItem(E element);

	public abstract void setItems(List<E> elements);

	public abstract void addItems(List<E> items);

	public abstract void clearItems();

	public abstract int getCount();

	public abstract E getItem(int position);

	public abstract long getItemId(int position);

	private Object mLock = new Object();

	/**
	 * Inserts the specified element at the specified position in the list.
	 * 
	 * @param item
	 *            The element to insert into the list.
	 * @param index
	 *            The position at which the element should be inserted.
	 */
	public void insert(E item, int index) {
		synchronized (mLock) {
			// A null list turns the insert into a no-op, but observers are still notified below.
			if (getItems() != null) {
				// List.add throws IndexOutOfBoundsException when index is below 0 or above the
				// current size.
				getItems().add(index, item);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes the first occurrence of the specified element from this list, if
	 * this list contains it. If the list does not contain the element, it is
	 * unchanged.
	 * 
	 * @param item
	 *            The element to remove from the list.
	 */
	public void remove(E item) {
		synchronized (mLock) {
			// Same null rule as insert. List.remove drops only the first equal element.
			if (getItems() != null) {
				getItems().remove(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	

	public interface ItemAccess<E> {
		void onSecondaryAction(E element);
		int getCount();
		E getItem(int position);
	}

}
