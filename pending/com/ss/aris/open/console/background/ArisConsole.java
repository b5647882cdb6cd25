/*
 * Abstract subclass of BaseArisView that declares no members of its own.
 */
package com.ss.aris.open.console.background;

import com.ss.aris.open.view.BaseArisView;

public abstract class ArisConsole extends BaseArisView{

}
