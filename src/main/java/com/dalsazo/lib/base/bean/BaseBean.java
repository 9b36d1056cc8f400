/*
 * Empty Serializable parent; subclasses inherit serializability, which Bundle and Intent extras
 * accept.
 */
package com.dalsazo.lib.base.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
