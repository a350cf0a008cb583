package com.bridetra.platform.util;

/**
 * Marks classes whose members are reached by name (JavaScript bridges, reflective starts) and so
 * must keep their names.
 */
public interface DkNoProguard {
}
