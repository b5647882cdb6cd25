/*
 * Gives a do-nothing implementation of the auth interface: every sign-in and user-creation call
 * returns without calling its listener.
 */
package indi.shinado.piping.saas.abs;

import indi.shinado.piping.account.User;
import indi.shinado.piping.saas.IAuth;

/**
 * Subclasses can override only the calls they support.
 */
public class AbsAuth implements IAuth {
    @Override
    public void signInWithEmailAndPassword(String email, String password, CompleteListener listener) {

    }

    @Override
    public void createUserWithEmailAndPassword(String email, String password, CompleteListener listener) {

    }

    @Override
    public void createUser(User user, CompleteListener listener) {

    }
}
