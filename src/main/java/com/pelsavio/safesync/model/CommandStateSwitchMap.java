/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.pelsavio.safesync.model;

final class CommandStateSwitchMap {
}
