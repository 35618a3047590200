/*
 * Callbacks for deleting a single call-log item or every item.
 */
package com.lorvario.icalldate.calllog;

public interface DeleteListener {
	
	void deleteItem();
	void deleteAll();
}
