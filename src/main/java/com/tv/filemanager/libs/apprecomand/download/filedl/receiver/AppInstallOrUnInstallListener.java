/*
 * Empty listener type accepted when registering the package-change receiver.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.receiver;

public interface AppInstallOrUnInstallListener
{
}
