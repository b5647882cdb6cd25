/*
 * Drives console input through a custom on-screen keyboard instead of typing into the input field.
 * init locks the field against focus and typing, hides the "connect" view and builds a
 * KeyboardManage inside the "inputAnchor" view. It routes action keys to the console and to the
 * history navigation. A theme loader takes effect only if setThemeLoader is called before init.
 * setKeyboardVisible, hideKeyboard and isKeyboardShown use the manager without a null check, so
 * they need init to have run first.
 */
package indi.shinado.piping.console.io;

import android.content.Context;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.talsavia.piping.keyboard.KeyboardManage;
import com.talsavia.piping.keyboard.theme.KeyStyle;
import com.talsavia.piping.keyboard.theme.KeyboardThemeLoader;

import indi.shinado.piping.console.ConsoleHelper;
import indi.shinado.piping.pipes.ExecuteAnalysisHelper;

public class KeyboardIOHelper extends BaseIOHelper implements IOHelper.Configurable{

	private KeyboardManage keyboardManage;
	private KeyboardThemeLoader themeLoader;

	@Override
	public void setKeyStyle(int keyBackground, int keyTextColor, int keyRippleColor) {
		// Before init there is no manager yet, so the style is silently dropped rather than stored
		// for later.
		if (keyboardManage != null){
			keyboardManage.setKeyStyle(new KeyStyle(keyBackground, keyTextColor, keyRippleColor, null, 0, 0));
		}
	}

	@Override
	public void init(final Context context, View view, final ConsoleHelper consoleHelper) {
		super.init(context, view, consoleHelper);

		input = view.findViewWithTag("input");
		input.setEnabled(false);
		input.setFocusable(false);
		input.setInputType(InputType.TYPE_NULL);

		final View connectButton = view.findViewWithTag("connect");
		if (connectButton != null){
			connectButton.setVisibility(View.GONE);
		}

		keyboardManage = new KeyboardManage(context, (LinearLayout) view.findViewWithTag("inputAnchor"), null)
				.setActionKeyListener(new KeyboardManage.ActionKeyListener() {
					@Override
					public void onActionKey(int primaryCode) {
						// While the inherited disabled flag is set, every action key is ignored.
						if (disabled){
							return;
						}
						// -4: enter, -6: submit input, -8 / -9: navigate
						if (primaryCode == Keyboard.KEYCODE_DONE) {
							console.onInputConfirmed();
							ExecuteAnalysisHelper.record(context, "Enter");
							consoleHelper.execute();
						} else if (primaryCode == KeyboardManage.KEYCODE_CONNECT) {
							submitInput();
						} else  if (primaryCode == KeyboardManage.KEYCODE_HISTORY_UP){
							consoleHelper.moveUp();
						} else  if (primaryCode == KeyboardManage.KEYCODE_HISTORY_DOWN){
							consoleHelper.moveDown();
						}
					}
				});
		if (themeLoader != null){
			keyboardManage.apply(themeLoader.getBackground());
			keyboardManage.apply(themeLoader.getKeyShape());
			keyboardManage.apply(themeLoader.getKeyColors());
			keyboardManage.apply(themeLoader.getKeySound());
		}
		// Applied after the theme pieces, so the console's keyboard configuration is applied last.
		keyboardManage.apply(console.getKeyboardConfig());
	}

	@Override
	public void setTypeface(Typeface typeface) {
		if (keyboardManage != null){
			keyboardManage.setTypeface(typeface);
		}
	}

	@Override
	public void setThemeLoader(KeyboardThemeLoader loader) {
		this.themeLoader = loader;
	}

	@Override
	public void setKeyboardVisible(boolean visible) {
		// Binds the keyboard to the input field in letters mode, with the done action as the
		// field's editor action.
		keyboardManage.bind(input, EditorInfo.IME_ACTION_DONE, KeyboardManage.MODE_LETTERS, visible);
	}

	@Override
	protected void onResume() {
		// Only a non-null input field, which init sets, triggers the call, so a resume before init
		// does nothing.
		if (input != null){
			keyboardManage.hide();
		}
	}

	@Override
	protected void onPause() {
		if (input != null){
			keyboardManage.pause();
		}
	}

	@Override
	public void submitInput() {
		// Marks the current text as finished by ending it with "->". Empty text is replaced by the
		// input manager's last text, labelled "Last Text", and the field shows just "->". Text
		// that already ends with "->" is left as it is and no listener is told.
		String text = input.getText().toString();

		if (text.isEmpty()) {
			String lastText = inputManager.getLastText();
			if (!lastText.isEmpty()){
				inputManager.setInput(lastText, "Last Text");
				input.setText("->");
				if (inputListener != null){
					inputListener.onInputChanged();
				}
			}
		} else if (!text.endsWith("->")) {
			input.append("->");
			if (inputListener != null){
				inputListener.onInputChanged();
			}
		}
	}

	@Override
	public void hideKeyboard() {
		keyboardManage.hide();
	}

	@Override
	public boolean supportsKeyboard() {
		return true;
	}

	public boolean isKeyboardShown(){
		return keyboardManage.isShown();
	}
}
