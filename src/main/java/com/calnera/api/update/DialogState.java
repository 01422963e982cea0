/*
 * A package-private enum type local to the update package.
 */
package com.calnera.api.update;

enum DialogState {
}
