/*
 * Empty final class with no members or behavior.
 */
package cn.galvivo.util;

public final class PlaceholderUtilOne {}
