/*
 * Defines the account operations: signing in, signing up with an email and password, and creating
 * a User. Each operation reports its outcome to a CompleteListener, either as a User or as an
 * error code and message.
 */
package indi.shinado.piping.saas;

import indi.shinado.piping.account.User;

public interface IAuth {

    public interface CompleteListener{
        void onSuccess(User user);
        void onError(int code, String message);
    }

    void signInWithEmailAndPassword(String email, String password, CompleteListener listener);

    void createUserWithEmailAndPassword(String email, String password, CompleteListener listener);

    void createUser(User user, CompleteListener listener);
}
