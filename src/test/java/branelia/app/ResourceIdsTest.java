package branelia.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The ids aapt assigns must equal those in the decompiled R families (branelia/shared/R$*,
 * branelia/app/R$*) and the numbers the code writes in place of R constants.
 */
public class ResourceIdsTest {

    @Test
    public void generatedIdsEqualDecompiledOnes() {
        // branelia/shared/R$*.java (decimal)
        assertEquals(2131427334, branelia.shared.R.id.header_right);
        assertEquals(2130903261, branelia.shared.R.layout.suppressible_msg);
        assertEquals(2131558400, branelia.shared.R.style.Theme);
        assertEquals(2131493641, branelia.shared.R.string.INVOKE_DEBUG_KEY);
        // branelia/app/R$*.java (hex)
        assertEquals(0x7f020000, R.drawable.about_tws);
        assertEquals(0x7f09000d, R.color.BLACK);
        assertEquals(0x7f0a0037, R.dimen.alrafen_ordcount_right_padding);
        // numbers written in code: BaseActivity.showScreensLimitReached, UIUtil.createExitAppDialog,
        // BaseActivityLogic dialog 3 icon
        assertEquals(2131493663, R.string.MAX_SCREENS_REACHED);
        assertEquals(2131492904, branelia.R.string.ARE_YOU_SURE_YOU_WANT_TO_EXIT);
        assertEquals(2130837669, branelia.R.drawable.question);
    }
}
