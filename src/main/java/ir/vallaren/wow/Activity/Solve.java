package ir.vallaren.wow.Activity;

/**
 * The riddle screen (written in the riddles issue).
 */
public class Solve extends BaseActivity {
}
