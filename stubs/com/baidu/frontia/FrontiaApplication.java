// Stand-in for Baidu's Frontia SDK (not served): the app's Application base class, nothing more.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
