/*
 * Empty Serializable base type; subclasses extend it to become Serializable.
 */
package com.ym.ecpark.logic.base.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
