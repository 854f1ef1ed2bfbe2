package cn.galvivo.util;

/**
 * 空类占位。
 */
public final class EmptyStubG {
}
