package ir.vallaren.wow.Activity;

/**
 * The solver's registration screen (written in the main-screen issue).
 */
public class RegisterSolver extends BaseActivity {
}
