package com.galrevan.android.framework;

/**
 * Base type of the framework's objects.
 */
public abstract class IFMObject {
}
