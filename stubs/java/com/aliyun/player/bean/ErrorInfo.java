// Stand-in for the Aliyun player SDK (not served by any registry): the argument of
// IPlayer.OnErrorListener. The app reads nothing from it, and the stand-in player never fails.
package com.aliyun.player.bean;

public class ErrorInfo {
}
