package com.lorvonex.androidsphere;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class DataBindingTriggerClass {
}
