/*
 * The outcome of the update module's check of the environment before downloading.
 */
package com.calnera.api.update;

/**
 * What checkEnvironment found: all well, no network, or no external storage mounted.
 */
enum EnvironmentState {
	NONE, EnviromentError, SdcardError
}
