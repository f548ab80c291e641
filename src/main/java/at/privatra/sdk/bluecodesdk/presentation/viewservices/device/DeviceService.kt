/*
 * Declares a device service interface with no members and an implementation that adds none.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.device

interface DeviceService

class DeviceServiceImpl : DeviceService
