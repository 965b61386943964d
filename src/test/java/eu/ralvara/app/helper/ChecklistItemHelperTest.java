package eu.ralvara.app.helper;

import static org.junit.Assert.assertEquals;

import android.view.View;

import eu.ralvara.common.model.ChecklistItem;

import org.junit.Test;

/**
 * Checks ChecklistItemHelper.getSeparatorVisibility, which decides from an item and the
 * checklist's first item whether a separator line shows: gone for the first item itself and for an
 * item of the same group, visible for an item of another group. item() builds a dummy STRING item
 * and sets its group id afterwards.
 */
public class ChecklistItemHelperTest
{
    private static ChecklistItem item(int groupId)
    {
        ChecklistItem item = ChecklistItem.createDummy("C" + groupId, 1, "item", ChecklistItem.ValueType.STRING, null, false);
        item.setGroupId(groupId);
        return item;
    }

    @Test
    public void aLineSeparatesTheGroupsOfAChecklist()
    {
        ChecklistItem first = item(0);
        assertEquals(View.GONE, ChecklistItemHelper.getSeparatorVisibility(first, first));
        assertEquals(View.GONE, ChecklistItemHelper.getSeparatorVisibility(item(0), first));
        assertEquals(View.VISIBLE, ChecklistItemHelper.getSeparatorVisibility(item(1), first));
    }
}
