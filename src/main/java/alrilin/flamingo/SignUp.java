/*
 * Hosts the sign-up screen. onCreate makes the window fullscreen and places a SignUpAdminLogin
 * fragment in the SignupFrame container, and ChangeFragement removes whatever fragment that
 * container holds while currfragment is 0.
 */
package alrilin.flamingo;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

public class SignUp extends AppCompatActivity {
    public SignUpAdminLogin signUpAdminLogin;
    /**
     * Defaults to 0, so ChangeFragement removes the fragment unless a caller sets another value
     * first.
     */
    public int currfragment;

    public void ChangeFragement() {
        if (currfragment == 0) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.SignupFrame);
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out behind the system bars with stable insets.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        signUpAdminLogin = new SignUpAdminLogin();
        getSupportFragmentManager().beginTransaction().replace(R.id.SignupFrame, signUpAdminLogin).commit();

    }
}
