/*
 * Hosts the Capacitor web bridge with BridgeActivity's default behaviour unchanged.
 */
package cn.ralririo.app

import com.getcapacitor.BridgeActivity

class WebShellActivity : BridgeActivity()
