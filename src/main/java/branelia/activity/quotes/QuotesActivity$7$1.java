package branelia.activity.quotes;

class QuotesActivity$7$1 implements Runnable
{
    final QuotesActivity$7 task;
    final int position;

    QuotesActivity$7$1(QuotesActivity$7 task, int position)
    {
        this.task = task; this.position = position;
    }

    @Override
    public void run() {
        // The expanded row is placed 10 pixels below the top of the list.
        QuotesActivity.getListView(this.task.activity).setSelectionFromTop(position, 10);
    }
}
