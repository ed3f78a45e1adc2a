package com.evvorix.plannotes.billing;

/**
 * State of an order, in the order the store numbers them.
 */
public enum PurchaseState {
	PURCHASED, CANCELED
}
