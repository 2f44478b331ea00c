package com.elvavo.elvavo.multiplemediaselect.multimediafile.stickygridheaders;

/**
 * One group of items sharing a header id: the position of its first item and how many items it
 * holds.
 */
class StickyGridHeadersSimpleAdapterWrapper$HeaderData
{

    public StickyGridHeadersSimpleAdapterWrapper$HeaderData(StickyGridHeadersSimpleAdapterWrapper wrapper, int position)
    {
        super();
        this.wrapper = wrapper;
        this.position = position;
        // Starts at zero; the builder also increments for the first item, so a header seen once
        // has count 1.
        count = 0;
    }

    public int getCount()
    {
        return count;
    }

    public int getPosition()
    {
        return position;
    }

    public void increment()
    {
        count++;
    }

    final StickyGridHeadersSimpleAdapterWrapper wrapper;
    private int count;
    private int position;



}
